/*
 * Shows LockView as a full activity when the lock does not run in its own window. Every touch goes
 * first to LockView.handleTouch. While the activity exists, a receiver handles two broadcasts. On
 * screen on, when not resumed and this package is on top, it resets the keyguard lock held by
 * ServiceKeyguard to disabled. On any non-idle phone state it asks to close. onPause re-enables
 * the system keyguard once another package's task is on top.
 */
package com.valreren.galaxy.space.lock.screen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.valreren.utils.AppUtils;

public class MainActivity extends Activity {
    KeyguardManager keyguardManager;
    private ActivityManager activityManager;
    private boolean resumed;
    private ScreenEventReceiver screenReceiver;
    private LockView lockView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        AppUtils.initAppInfo(this);
        screenReceiver = new ScreenEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(screenReceiver, intentFilter);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        lockView = (LockView) findViewById(R.id.lockscreenview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * While a camera drag is in progress, the event is consumed here and never reaches the pager
     * or other children.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (lockView.handleTouch(ev))
            return false;
        return super.dispatchTouchEvent(ev);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onPause() {
        super.onPause();
        resumed = false;
        // Reads the topmost running task and assumes at least one is reported.
        ActivityManager.RunningTaskInfo task = activityManager.getRunningTasks(1).get(0);
        if (!task.topActivity.getPackageName().equals(getPackageName())) {
            ServiceKeyguard.reenableKeyguard();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Left empty so the back key cannot leave the lock screen.
     */
    public void onBackPressed() {
    }

    /**
     * Finishes only when showExitRateDialog returns false.
     */
    public final void closeIfNotAllowed() {
        if (!AppUtils.showExitRateDialog(this)) {
            finish();
        }
    }

    private final class ScreenEventReceiver extends BroadcastReceiver {
        private ScreenEventReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (!resumed) {
                    ActivityManager.RunningTaskInfo task = activityManager.getRunningTasks(1).get(0);
                    if (task.topActivity.getPackageName().equals(getPackageName())) {
                        // The keyguard is re-enabled and then disabled again, which leaves it
                        // disabled.
                        ServiceKeyguard.reenableKeyguard();
                        ServiceKeyguard.disableKeyguard();
                        return;
                    }
                    return;
                }
            } else {
                if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                    String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    // Ringing and off-hook states both differ from idle, so a call dismisses the
                    // lock screen.
                    if (!TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {
                        closeIfNotAllowed();
                    }
                    return;
                }
                return;
            }
        }
    }
}
