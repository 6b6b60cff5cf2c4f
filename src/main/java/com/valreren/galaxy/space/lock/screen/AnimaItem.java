/*
 * Places and animates one sprite drawn from a bitmap held by the FireflyFrame base. initPosition
 * seeds a random position, angle, speed, scale and alpha in the shared state. applyTransform is
 * then called each frame to update that state and build the drawing matrix. The sprite pulses
 * between transparent and opaque, reversing direction whenever alpha is clamped at 0 or 1, and
 * jumps to a new random spot when it leaves the screen or fades out fully.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;

public final class AnimaItem extends FireflyFrame {

	/**
	 * Direction of the alpha pulse; it starts false, so a fresh item fades out first.
	 */
	boolean fadingIn = false;

	/**
	 * Constructor for animating items
	 * 
	 * @param context
	 */

	public AnimaItem(Context context, String graphResourceName, int layerIndex) {
		super(context, graphResourceName, layerIndex);
	}

	/*
	 * random-size items
	 */
	@Override
	public void initPosition() {

		state.width = bitmap.getWidth();
		state.height = bitmap.getHeight();

		Log.v("AnimaItem", "screen width = " + screenWidth + "; height = "
				+ screenHeight);

		state.x = screenWidth * (float) Math.random();
		state.y = screenHeight * (float) Math.random();

		// The angle falls in [-180, 0) degrees and the speed in [0.5, 1.0).
		state.angle = 180.0f * (float) Math.random() - 180.0f;
		state.speed = 0.5f * (float) Math.random() + 0.5f;

		state.dx = state.speed
				* (float) Math.tan(Math.toRadians(state.angle));

		// Each scale axis is picked on its own in [0.5, 1.25), so an item may look stretched.
		state.scaleX = 0.75f * (float) Math.random() + 0.5f;
		state.scaleY = 0.75f * (float) Math.random() + 0.5f;

		// Starting alpha is in [0.3, 0.55), and each frame moves it by a step in [0.025, 0.05), so
		// a full 0-to-1 swing takes 20 to 40 frames.
		state.alpha = 0.3f + 0.25f * (float) Math.random();
		state.alphaStep = (float) Math.random() * 0.025f + 0.025f;
	}

	/*
	 * must override to provide transform
	 */
	@Override
	public void applyTransform(Matrix mtx) {

		// An item may sit past the left or top edge by up to its own width or height before it
		// counts as gone.
		if ((state.x > screenWidth) || (state.x < 0 - state.width)
				|| state.y > screenHeight || (state.y < 0 - state.height)) {

			// re-use the item at a random position
			state.y = screenHeight * (float) Math.random();
			state.x = screenWidth * (float) Math.random();
			state.angle = 180.0f * (float) Math.random() - 180.0f;
			state.speed = 0.5f * (float) Math.random() + 0.5f;
			state.scaleX = 0.75f * (float) Math.random() + 0.5f;
			state.scaleY = 0.75f * (float) Math.random() + 0.5f;
			state.dx = state.speed
					* (float) Math.tan(Math.toRadians(state.angle));
		}

		if (fadingIn) {

			state.alpha += state.alphaStep;

		} else {

			state.alpha -= state.alphaStep;
		}

		if (state.alpha < 0) {

			state.alpha = 0;
			state.y = screenHeight * (float) Math.random();
			state.x = screenWidth * (float) Math.random();
		}

		else if (state.alpha > 1.0f) {

			state.alpha = 1.0f;
		}

		// Exact comparisons hold here because the clamps above set alpha to exactly 0 or 1.
		if (state.alpha == 0.0f) {

			fadingIn = true;
		} else if (state.alpha == 1.0f) {

			fadingIn = false;
		}

		// Rotates about the bitmap centre by moving the centre to the origin, rotating, then
		// moving to (x, y) plus half the size; the final postScale scales that position as well.
		mtx.setTranslate(-state.width / 2, -state.height / 2);

		mtx.postRotate(state.angle);

		mtx.postTranslate(state.width / 2 + state.x, state.height / 2 + state.y);

		mtx.postScale(state.scaleX, state.scaleY);
	}
}
