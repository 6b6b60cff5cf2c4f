/*
 * Holds a lock-screen view and adds it to, or removes it from, the system WindowManager as a
 * full-screen portrait overlay. setView must be called before show, because show does nothing
 * while view is null. The attached flag stops a double add or remove. lockView is looked up by id
 * from the current view each time the view is set or shown.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class LockScreenWindow {
	
	private Context context;
	public WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	public boolean attached;
	public View view;
	public LockView lockView;

	public LockScreenWindow(Context c) {

		context = c;

		attached = false;

		windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;
		// The system error window type places the overlay above ordinary app windows, and
		// fullscreen plus layout-in-screen make it cover the whole display.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.flags =  WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	}

	/**
	 * add the lock screen in a window
	 */
	public synchronized void show() {

		if (null != view && !attached) {

			windowManager.addView(view, layoutParams);
			
			lockView = (LockView) view.findViewById(R.id.lockscreenview);

			attached = true;
		}
	}

	/**
	 * remove the lock screen from its window
	 */
	public synchronized void hide() {

		// Any exception from removeView is swallowed and attached is cleared anyway, so a later
		// show can add the view again.
		try {
			if (null != windowManager && attached) {

				windowManager.removeView(view);
			}
		}

		catch (Exception e) {
		}

		attached = false;
	}

	/**
	 * set current view for this window
	 */
	public synchronized void setView(View v) {

		view = v;
		// The cast expects the view to contain a LockView under this id.
		lockView = (LockView) view.findViewById(R.id.lockscreenview);
	}

}
