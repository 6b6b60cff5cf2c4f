/*
 * Builds the lock screen: a two-page ViewPager with a PIN page (or a transparent page) at index 0
 * and the main lock page at index 1, drawn over a wallpaper picked from preferences.
 * onFinishInflate creates the pages and the wallpaper. The first onWindowFocusChanged records
 * where the camera handle sits. handleTouch uses that area to drag the whole view upward and opens
 * the still-image camera when the drag is released past half the screen height. Swiping from the
 * main page toward page 0 fades in the PIN page or, with no PIN, dismisses the lock. While
 * attached, the battery and signal monitors update the status texts.
 */
package com.valreren.galaxy.space.lock.screen;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LockView extends LinearLayout
		implements ViewPager.OnPageChangeListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener,
		BatteryMonitor.BatteryListener, SignalStrengthMonitor.SignalStrengthCallback {
	/**
	 * Positions of the two pages in pages and in the pager. PinPswdView uses mainPageIndex to
	 * return to the main page.
	 */
	public static int mainPageIndex = 1;
	public static int pinPageIndex = 0;
	private boolean pinEnabled;
	public View lockScreenPage;
	private ViewPager pager;
	/**
	 * Camera handle bounds in this view's coordinates. It stays null until the first focus change,
	 * so no touch before then can start a camera drag.
	 */
	private Rect hitRect;
	private int screenHeight;
	public AnimLayoutBase animLayout;
	/**
	 * Set by an ACTION_DOWN inside hitRect and cleared on ACTION_UP or ACTION_CANCEL. It is also
	 * what handleTouch returns.
	 */
	private boolean touchInside;
	private float touchStartY;
	private float lastTouchY;
	private LockScreenWindow controller;
	public SlidingText slidingText;
	private static DrawableLoader imageLoader;
	private Bitmap wallpaperBitmap;
	private View wallpaperView;
	/**
	 * Bundled wallpapers. A stored "key_app_select_photo" value n selects entry n-1, so values 1
	 * to 10 map to picture1 to picture10.
	 */
	public static final int[] pictureIds;
	private Context context;
	private List<View> pages;

	/**
	 * The page views are created once and kept in pages. The adapter only adds them to the pager
	 * and removes them again. Each page view is its own key, so isViewFromObject compares by
	 * identity.
	 */
	private final class LockPagerAdapter extends PagerAdapter {
		private LockPagerAdapter() {
		}
		public final void destroyItem(View view, int idx, Object obj) {
			((ViewPager) view).removeView(pages.get(idx));
		}
		public final int getCount() {
			return pages.size();
		}
		public final Object instantiateItem(View view, int idx) {
			((ViewPager)view).addView(pages.get(idx), 0);
			return pages.get(idx);
		}
		public final boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	static {
		imageLoader = new DrawableLoader();
		pictureIds = new int[] {
				R.drawable.picture1, R.drawable.picture2, R.drawable.picture3, R.drawable.picture4,
				R.drawable.picture5, R.drawable.picture6, R.drawable.picture7, R.drawable.picture8,
				R.drawable.picture9, R.drawable.picture10 };
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pages = new ArrayList<View>();
	}

	/**
	 * The hit rectangle is computed only on the first call, because hitRect is non-null
	 * afterwards. getDrawingRect returns the handle's bounds in its own coordinates.
	 * offsetDescendantRectToMyCoords then shifts them into LockView's coordinates so they can be
	 * compared with the touch positions handleTouch receives.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hitRect != null)
			return;
		hitRect = new Rect();
		View cameraHandle = lockScreenPage.findViewById(R.id.camera_handle);
		cameraHandle.getDrawingRect(hitRect);
		offsetDescendantRectToMyCoords(cameraHandle, hitRect);
		if (screenHeight == 0) {
			screenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		context = getContext();
		pinEnabled = LockSettings.isPinLockEnabled(context);
		pager = (ViewPager) findViewById(R.id.viewpagerLayout);
		// The PIN page must be added before the main page. Adding at index 1 into an empty list
		// would throw IndexOutOfBoundsException.
		lockScreenPage = View.inflate(context, R.layout.lock_screen, null);
		View pinPage = View.inflate(context,
							(pinEnabled ? R.layout.pin_layout : R.layout.transparent),
							null);
		// The controller is normally still null at this point. setController hands it to the PIN
		// view later.
		if (pinEnabled && controller != null) {
			((PinPswdView) pinPage).setController(controller);
		}
		pages.add(pinPageIndex, pinPage);
		pages.add(mainPageIndex, lockScreenPage);

		pager.setAdapter(new LockPagerAdapter());
		// Opening on the main page leaves the PIN page one swipe to the left.
		pager.setCurrentItem(mainPageIndex);
		pager.setOnPageChangeListener(this);

		wallpaperView = findViewById(R.id.wallpaperbg);
		wallpaperView.setDrawingCacheEnabled(true);
		slidingText = ((SlidingText) lockScreenPage.findViewById(R.id.slidingtext));
		animLayout = ((AnimLayoutBase) findViewById(R.id.animlayout));

		SharedPreferences preference = getContext().getSharedPreferences(
				getContext().getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);

		// A gallery image URI takes priority. If it is empty, or the loader returns null, the code
		// falls back to the bundled-picture preference.
		boolean setFromFile = false;
		String wallpaperFileUri = preference.getString("key_gallery_select_photo", "");
		if (!wallpaperFileUri.equals("")) {
			Uri uri = Uri.parse(wallpaperFileUri);
			Drawable wallpaperDrawable = imageLoader.load(uri, getContext());
			if (wallpaperDrawable != null) {
				wallpaperView.setBackgroundDrawable(wallpaperDrawable);
				setFromFile = true;
			}
		}

		if (!setFromFile) {
			// index 0 means the system wallpaper, otherwise one of the bundled pictures
			int pictureIndex = preference.getInt("key_app_select_photo", 1) - 1;
			// Example: a stored value of 0 gives -1 and uses the system wallpaper, while the
			// default of 1 gives 0 and uses picture1.
			if (pictureIndex < 0) {
				WallpaperManager wm = WallpaperManager.getInstance(getContext());
				Drawable wallpaperDrawable = wm.getDrawable();
				wallpaperView.setBackgroundDrawable(wallpaperDrawable);
			} else {
				int pictureId = pictureIds[pictureIndex];
				// Any earlier decoded bitmap is recycled first, so the view holds at most one
				// bundled picture. onDetachedFromWindow frees it the same way.
				if (wallpaperBitmap != null) {
					wallpaperBitmap.recycle();
					wallpaperBitmap = null;
				}
				wallpaperBitmap = BitmapFactory.decodeResource(getResources(), pictureId);
				wallpaperView.setBackgroundDrawable(new BitmapDrawable(wallpaperBitmap));
			}
		}
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This view becomes the listener of both monitors only while attached.
		// onDetachedFromWindow unregisters the battery monitor and stops the signal monitor.
		BatteryMonitor.getInstance().setListener(this);
		BatteryMonitor.getInstance().register(getContext());
		SignalStrengthMonitor.getInstance().setListener(this);
		SignalStrengthMonitor.getInstance().start(getContext());
	}

	/**
	 * Only the level is shown, formatted into the status_battery string. The status argument is
	 * ignored.
	 */
	public void onBatteryChanged(int status, int level) {
		((TextView) findViewById(R.id.status_battery)).setText(context.getString(R.string.status_battery, level));
	}

	public void onStrengthChanged(SignalStrength ss) {
		((TextView) findViewById(R.id.status_signal)).setText(context.getString(R.string.status_signal, ss.getLevel()));
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BatteryMonitor.getInstance().unregister(getContext());
		SignalStrengthMonitor.getInstance().stop();
		if (wallpaperBitmap != null) {
			wallpaperBitmap.recycle();
			wallpaperBitmap = null;
		}
	}

	/**
	 * Called by MainActivity.dispatchTouchEvent before normal dispatch. A true result makes the
	 * activity swallow the event. The method returns false at once on the PIN page so the keypad
	 * receives taps.
	 */
	public final boolean handleTouch(MotionEvent ev) {
		if (pager.getCurrentItem() == pinPageIndex)
			return false;

		int action = ev.getAction();
		lastTouchY = ev.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = ev.getY();

				Rect outRect = hitRect;
				float x = ev.getX();
				float y = ev.getY();
				// The comparisons are strict, so a touch exactly on the handle's edge does not
				// start a drag.
				if (outRect != null
						&& outRect.left < x && outRect.right > x
						&& outRect.top < y && outRect.bottom > y) {
					touchInside = true;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				if (touchInside) {
					// Example: the finger goes down at y=800 and moves to 500, so offsetY is 300.
					// If the view is already scrolled by 250, it scrolls 50 more and the content
					// tracks the finger. At rest (scrollY 0), a drag below the start point is
					// ignored.
					int offsetY = (int) (touchStartY - lastTouchY);
					int layoutY = getScrollY();
					int scrollByY = offsetY - layoutY;
					if (layoutY == 0 && scrollByY < 0)
						break;
					scrollBy(0, scrollByY);
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchInside) {

					// Example: with screenHeight 1920, releasing at scrollY 1000 (more than 960)
					// opens the camera and snaps the view back. Releasing at 400 snaps back with a
					// bounce from 400 px up. A tap with no drag bounces from 100 px.
					if (getScrollY() > screenHeight / 2) {
						Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
						camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(camera);
						scrollTo(0, 0);

					} else if (getScrollY() > 0) {
						playBounceAnimation(-getScrollY());
						scrollTo(0, 0);

					} else
						playBounceAnimation(-100);
				}
				// Cleared here, so handleTouch returns false for the release event itself.
				touchInside = false;
				lastTouchY = 0;
				break;
		}

		return touchInside;
	}

	/**
	 * Waits 300 ms, then slides the view from deltaY pixels vertically back to its place over one
	 * second with a bounce interpolator. After scrollTo(0, 0), a deltaY of -scrollY starts the
	 * view where it was released.
	 */
	private void playBounceAnimation(float deltaY) {
		TranslateAnimation anim = new TranslateAnimation(0, 0, deltaY, 0);
		anim.setDuration(1000);
		anim.setStartOffset(300);
		anim.setFillEnabled(true);
		Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(),
				android.R.anim.bounce_interpolator);
		anim.setInterpolator(interpolator);
		startAnimation(anim);
	}

	/**
	 * Forwarded only with PIN enabled, since otherwise page 0 is the transparent layout rather
	 * than a PinPswdView. pinEnabled is false before inflation, so pages is never read too early.
	 */
	public final void setController(LockScreenWindow controller) {
		this.controller = controller;
		if (pinEnabled)
			((PinPswdView) pages.get(pinPageIndex)).setController(controller);
	}

	/**
	 * Position 0 means the pager is between the PIN page and the main page. positionOffset runs
	 * from 1 on the main page to 0 on the PIN page. Example: at offset 0.25 the alpha is (int)(170
	 * × 0.75) = 127, so the background darkens as the PIN page comes in.
	 */
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (position == 0) {
			if (pinEnabled) {
				int bgColor = Color.argb((int) (170F * (1F - positionOffset)), 0, 0, 0);
				pages.get(pinPageIndex).findViewById(R.id.pin_password).setBackgroundColor(bgColor);
				if (positionOffset > 0) {
					pages.get(mainPageIndex).findViewById(R.id.pageonebg).setBackgroundColor(bgColor);
					findViewById(R.id.staus_bar).setBackgroundColor(bgColor);
				}
			} else if (positionOffset > 0 && positionOffset < 0.5f) {
				if (LockSettings.isHomeLockEnabled(getContext())) {
					if (controller != null)
						controller.hide();
				} else {
					((MainActivity) context).closeIfNotAllowed();
				}
			}
		}
	}

	public final void onPageScrollStateChanged(int state) {
	}

	public void onDrawerClosed() {
	}

	public void onDrawerOpened() {
	}

	public final void onPageSelected(int position) {
	}

	/**
	 * ServiceKeyguard calls this on screen off and startAnimations on screen on.
	 */
	public final void stopAnimations() {
		animLayout.pause();
		slidingText.stop();
	}

	public final void startAnimations() {
		animLayout.resume();
		slidingText.start();
	}
}
