/*
 * Draws a fixed set of animated sprite items on top of the redraw loop inherited from its base
 * class. The items are created once in the constructors. On each frame every item writes its
 * transform into the shared matrix and is drawn as a bitmap with its own opacity.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Container view for drawing firefly
 */
public class FireflyLayout extends AnimLayoutBase {
	
	public int fireflySize = 3; // Basic size of a firefly
	public int fireflyCount = 160;
	public ArrayList<FireflyFrame> fireflies = new ArrayList<FireflyFrame>();
	
	Paint paint = new Paint();
	
	public FireflyLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		setup();
	}

	public FireflyLayout(Context context, AttributeSet attr) {
		super(context, attr);
		setup();
	}
	
	public FireflyLayout(Context context) {
		super(context);
		setup();
	}
	

	@Override
	public final void setup() {
		// Runs after field initialisers, so the list already exists and fireflyCount is 160. Each
		// item is sized from fireflySize.
		for (int i = 0; i < fireflyCount; i++) {
			// Create the firefly then add it to our list
			AnimaItem fireflyItem = new AnimaItem(getContext(), "anim_", fireflySize);
			fireflies.add(fireflyItem);
		}
	}

	@Override
	public final void drawContent(Canvas canvas) {
		// Draw all our fireflies that are in the list
        for (Iterator<FireflyFrame> iterator = fireflies.iterator(); iterator.hasNext();) {
        	canvas.save();
        	FireflyFrame f = iterator.next();
        	f.applyTransform(matrix);
        	// State alpha is scaled to the 0-255 paint range; for example 0.5 gives 127 after
        	// truncation.
        	int alpha = (int)(f.state.alpha*255);
        	paint.setAlpha(alpha);
            canvas.drawBitmap(f.getBitmap(), matrix, paint);
            canvas.restore();
        }
	}
}
