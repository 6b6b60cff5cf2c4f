/*
 * Sticky background service that manages the system keyguard and shows the custom lock screen each
 * time the screen turns off. showLockView either attaches a LockView inside a LockScreenWindow
 * (home-lock mode) or launches MainActivity. The static keyguardLock is shared with MainActivity
 * through disableKeyguard and reenableKeyguard. Both do nothing until onCreate has created the
 * lock. Screen on and off also resume and pause LockView's animations.
 */
package com.valreren.galaxy.space.lock.screen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;

public class ServiceKeyguard extends Service {
    private boolean justCreated = false;
    private static KeyguardManager.KeyguardLock keyguardLock;
    private LockScreenWindow lockController;
    private TelephonyManager telephonyManager;
    private ScreenStateReceiver screenReceiver;
    LockView lockView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only starts carrying "start_lock" or "start_preview" show the lock. A plain start, or
        // the null intent from a sticky restart, just keeps the service running.
        if (intent != null && (intent.hasExtra("start_lock") || intent.hasExtra("start_preview"))) {
            showLockView(intent.hasExtra("start_preview"));
        }
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        justCreated = true;
        screenReceiver = new ScreenStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(screenReceiver, intentFilter);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("LockScreen");
        lockController = new LockScreenWindow(getApplicationContext());
        // Applies the current enable setting to the system keyguard as soon as the service exists.
        updateKeyguard();
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }

    private final class ScreenStateReceiver extends BroadcastReceiver {
        private ScreenStateReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On screen on, the keyguard state is reapplied and any window-hosted LockView resumes
            // its animations.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (justCreated)
                    justCreated = false;
                updateKeyguard();
                if (lockController.lockView != null)
                    lockController.lockView.startAnimations();
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // A phone state change hides a window-hosted lock screen so the call screen can be
                // reached.
                if (LockSettings.isHomeLockEnabled(getApplicationContext())) {
                    lockController.hide();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Showing the lock at screen off, not in preview mode, has it ready before the
                // screen comes back on.
                showLockView(false);
                if (lockController.lockView != null) {
                    lockController.lockView.stopAnimations();
                }
            }
        }
    }

    public static void disableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
    }

    public static void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Example: with the setting on and the system keyguard showing, the keyguard is disabled. With
     * the setting off and it showing, it is re-enabled. When the keyguard is not showing, nothing
     * changes.
     */
    private void updateKeyguard() {
        KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (isScreenEnabled()) {
            if (keyguardMgr.inKeyguardRestrictedInputMode()) {
                disableKeyguard();
            }
        } else if (keyguardMgr.inKeyguardRestrictedInputMode()) {
            reenableKeyguard();
        }
    }

    private void showLockView(boolean preview) {
        // A preview bypasses only the enable setting. Outside an idle call state, nothing is shown
        // even for a preview.
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE || (!this.isScreenEnabled() && !preview)) {
            return;
        }
        if (LockSettings.isHomeLockEnabled(getApplicationContext())) {
            // The view is reused while still attached to its window. Otherwise the same settings
            // layout MainActivity uses is inflated again, and the controller is wired in so PIN
            // and swipe dismissal can hide the window.
            if (lockView == null || !lockController.attached) {
                View rootView = View.inflate(this, R.layout.settings, null);
                lockController.setView(rootView);
                lockView = (LockView) rootView.findViewById(R.id.lockscreenview);
                lockView.setController(lockController);
            }
            lockController.show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The setting defaults to true when it has never been stored.
     */
    private boolean isScreenEnabled() {
        return getSharedPreferences(getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS)
                .getBoolean("key_enable_screen", true);
    }
}
