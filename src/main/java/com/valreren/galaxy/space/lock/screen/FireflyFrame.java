package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Display;
import android.view.WindowManager;

/**
 * Base of an animated item: its image, decoded once and shared by all items of the same name, its
 * screen and its state.
 */
public abstract class FireflyFrame {

	/**
	 * Keyed by drawable name; frames with the same name get the same Bitmap object. A null lookup
	 * means the image is decoded again and stored.
	 */
	private static final WeakCache<String, Bitmap> images = new WeakCache<String, Bitmap>();

	public static final class State {
		public float x;
		public float y;
		public float width;
		public float height;
		public float angle;
		public float speed;
		public float dx;
		public float scaleX;
		public float scaleY;
		public float alpha;
		public float alphaStep;
	}

	public final State state = new State();
	public final Bitmap bitmap;
	public final int screenWidth;
	public final int screenHeight;

	/**
	 * Loads the image from the drawable named graphResourceName + layerIndex, e.g. "anim_3".
	 */
	public FireflyFrame(Context context, String graphResourceName, int layerIndex) {
		String name = graphResourceName + layerIndex;
		Bitmap image = images.get(name);
		if (image == null) {
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			image = BitmapFactory.decodeResource(context.getResources(), id);
			images.put(name, image);
		}
		// Assigned before initPosition runs, so a subclass may use the image there.
		bitmap = image;

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Called from the base constructor, before any subclass field initialisers have run;
		// initPosition may rely only on state, bitmap and the screen size set above.
		initPosition();
	}

	public abstract void initPosition();

	public abstract void applyTransform(Matrix mtx);

	public final Bitmap getBitmap() {
		return bitmap;
	}
}
