package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Unlock hint whose text slides again and again in the direction of the unlocking swipe.
 */
public class SlidingText extends TextView {

	public SlidingText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts on inflation, so the hint moves without its owner starting it.
		start();
	}

	public final void start() {
		// From one text size left to one text size right; at 20 px text, from -20 to +20 px.
		TranslateAnimation slide = new TranslateAnimation(-getTextSize(), getTextSize(), 0, 0);
		slide.setDuration(1500);
		slide.setRepeatCount(Animation.INFINITE);
		startAnimation(slide);
	}

	public final void stop() {
		clearAnimation();
	}
}
