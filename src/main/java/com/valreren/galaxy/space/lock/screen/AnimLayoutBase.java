/*
 * Base view that redraws itself over and over while it is attached and not paused, and hands each
 * frame to subclasses through the drawContent hook. A task that reposts itself on the main-thread
 * handler invalidates the view on every pass. Attaching or resume() starts the loop, and detaching
 * or pause() stops it by setting a flag and removing the pending task.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AnimLayoutBase extends RelativeLayout{
	
	/**
	 * Scratch matrix that subclasses share for per-item transforms while drawing.
	 */
	public Matrix matrix = new Matrix();
	
	private boolean detached = false;
	private boolean paused = false;
	
	public AnimLayoutBase(Context context) {
		super(context);
		// Layouts skip onDraw by default, and clearing this flag lets drawContent run.
		setWillNotDraw(false);
	}

	public AnimLayoutBase(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		setWillNotDraw(false);
	}
	
	public AnimLayoutBase(Context context, AttributeSet attr) {
		super(context, attr);
		setWillNotDraw(false);
	}
	
	Handler handler = new Handler();
	Runnable redrawTask = new Runnable(){
		@Override
		public void run() {
			if(!detached && !paused){
				// Removing first keeps at most one copy of the task queued, even when post was
				// called several times.
				handler.removeCallbacks(redrawTask);
				handler.postDelayed(this, 0);
				AnimLayoutBase.this.invalidate();
			}
		}};
		
		public void setup() {
			
		}
	
	public void drawContent(Canvas canvas) {
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		detached = false;
		handler.post(redrawTask);
	}
	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		getHandler().removeCallbacks(redrawTask);
		super.onDetachedFromWindow();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawContent(canvas);
	}

	public final void resume(){
		paused = false;
		handler.post(redrawTask);
	}
	
	public final void pause(){
		paused = true;
		handler.removeCallbacks(redrawTask);
	}
}
