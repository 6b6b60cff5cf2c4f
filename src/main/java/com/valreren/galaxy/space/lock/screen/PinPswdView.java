/*
 * Four-digit PIN keypad used as page 0 of LockView when PIN lock is enabled. Each digit button
 * appends its content description to enteredPin and lights one step indicator. The cancel text
 * deletes the last digit or, with nothing entered, returns the pager to the main page. On the
 * fourth digit the entry is compared with the stored "key_password". A match dismisses the lock. A
 * mismatch shakes the indicators and vibrates, and the animation's end clears the entry.
 * enteredCount always equals the length of enteredPin.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PinPswdView extends RelativeLayout
		implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * Used only to attach click listeners. The digit appended comes from each button's content
	 * description, not from its position here.
	 */
	private static final int[] pinButtonIds = {
		R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
		R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9
	};

	/**
	 * The length of this array sets the PIN length and the number of indicators.
	 */
	private static final int[] pinStepIds = {
		R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4
	};

	private Animation shakeAnimation;
	private Vibrator vibrator;
	private int enteredCount;
	private String password;
	private ArrayList<ImageView> stepViews = new ArrayList<ImageView>();
	private StringBuffer enteredPin = new StringBuffer();
	private LinearLayout stepGroup;
	private TextView statusText;
	private LockScreenWindow controller;
	private Context context;

	public PinPswdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public final void setController(LockScreenWindow controller) {
		this.controller = controller;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
		// The "cancel" text also works as a delete key. Its label switches between cancel and
		// pindelete.
		statusText = ((TextView) findViewById(R.id.cancel));
		statusText.setOnClickListener(this);
		((TextView) findViewById(R.id.emergency)).setOnClickListener(this);

		for (int i = 0; i < pinStepIds.length; ++i) {
			stepViews.add((ImageView) findViewById(pinStepIds[i]));
		}

		for (int i = 0; i < pinButtonIds.length; ++i) {
			ImageButton pinButton = (ImageButton) findViewById(pinButtonIds[i]);
			pinButton.setOnClickListener(this);
		}

		SharedPreferences preferences = context.getSharedPreferences(
				context.getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);
		// Read once at inflation, so a password changed later takes effect only when the view is
		// inflated again.
		password = preferences.getString("key_password", "");
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The emergency dial button is hidden when the lock runs in home-lock mode.
		if (LockSettings.isHomeLockEnabled(getContext())) {
			findViewById(R.id.emergency).setVisibility(INVISIBLE);
		}
	}

	/**
	 * Each attach starts with an empty entry and all indicators off.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		enteredCount = 0;
		enteredPin.delete(0, enteredPin.length());
		for (ImageView stepView : stepViews) {
			stepView.setImageResource(R.drawable.pin_step_off);
		}
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Clears the wrong entry only after the shake finishes. While it runs, enteredCount stays at
	 * four and further digits are not appended.
	 */
	public void onAnimationEnd(Animation animation) {
		enteredCount = 0;
		enteredPin.delete(0, enteredPin.length());
		for (ImageView stepView : stepViews) {
			stepView.setImageResource(R.drawable.pin_step_off);
		}
		statusText.setText(R.string.btnquxiao);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.emergency:
				Intent intent = new Intent();
				intent.setAction("com.android.phone.EmergencyDialer.DIAL");
				context.startActivity(intent);
				break;

			case R.id.cancel:
				// With nothing entered, the pager is shown the main page. getParent is the
				// ViewPager because LockView's adapter adds this page to it directly.
				if (enteredCount == 0) {
					((ViewPager) getParent()).setCurrentItem(LockView.mainPageIndex);
				} else {
					// Example: with "12" entered, this leaves "1", turns off pin_step_2 and sets
					// enteredCount to 1.
					enteredPin.deleteCharAt(enteredPin.length() - 1);
					stepViews.get(enteredCount - 1).setImageResource(R.drawable.pin_step_off);
					enteredCount--;
					if (enteredCount == 0) {
						statusText.setText(R.string.cancel);
					}
				}
				break;

			default:
				// The guard stops a fifth digit from being appended while a full entry is awaiting
				// the shake reset.
				if (enteredCount < pinStepIds.length) {
					statusText.setText(R.string.pindelete);
					enteredPin.append(((ImageButton) view).getContentDescription());
					enteredCount++;
				}

				if (enteredCount >= pinStepIds.length) {
					// In home-lock mode the window controller hides the lock. Otherwise the
					// context must be MainActivity, which closes itself.
					if (enteredPin.toString().equals(password)) {
						if (LockSettings.isHomeLockEnabled(getContext())) {
							controller.hide();
						} else {
							((MainActivity)context).closeIfNotAllowed();
						}
						// Leaving here skips lighting the last indicator on success.
						break;
					} else {
						// The shake animation is loaded once and reused. It is restarted only
						// after the previous run has ended.
						if (shakeAnimation == null) {
							shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_x);
							shakeAnimation.setAnimationListener(this);
							stepGroup.startAnimation(shakeAnimation);
						} else if (shakeAnimation.hasEnded()) {
							stepGroup.startAnimation(shakeAnimation);
						}
						vibrator.vibrate(1000L);
					}
				}

				// Lights the indicator for the newest digit. Example: the third digit lights
				// pin_step_3. On a mismatch the fourth stays lit until onAnimationEnd clears
				// everything.
				if (enteredCount > 0) {
					stepViews.get(enteredCount - 1).setImageResource(R.drawable.pin_step_on);
				}

				break;
		}
	}
}
