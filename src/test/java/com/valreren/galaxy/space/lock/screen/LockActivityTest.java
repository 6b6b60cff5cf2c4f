/*
 * Drives MainActivity, the lock screen shown as an activity, with the home lock preference turned
 * off after the singletons are reset. Most tests open it through open(), which stops the LockView
 * animations before start, then act by touches, broadcasts or clicks and check which activity was
 * started or whether the activity finishes. The clock test changes the JVM-wide default time zone
 * and restores it in a finally block.
 */
package com.valreren.galaxy.space.lock.screen;

import static com.valreren.galaxy.space.lock.screen.TestSupport.app;
import static com.valreren.galaxy.space.lock.screen.TestSupport.appPrefs;
import static com.valreren.galaxy.space.lock.screen.TestSupport.idle;
import static com.valreren.galaxy.space.lock.screen.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lock screen as an activity, when the home lock is off. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // commit() writes synchronously, so the flag is stored before any activity in the test
        // reads it.
        appPrefs().edit().putBoolean("key_enable_home_lock", false).commit();
    }

    /** Opens MainActivity with its fireflies paused, since their redraw never lets the looper idle. */
    private static MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((LockView) controller.get().findViewById(R.id.lockscreenview)).stopAnimations();
        return controller.start().resume().visible().windowFocusChanged(true).get();
    }

    /** Drags from the camera handle's centre upwards by the given share of the screen. */
    private static void dragCameraHandle(MainActivity activity, float share) {
        View handle = activity.findViewById(R.id.camera_handle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        // Window coordinates of the handle's centre; with share 0.6 and a 1000-pixel-tall decor
        // view the finger ends 600 pixels higher.
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        float top = y - share * activity.getWindow().getDecorView().getHeight();
        long now = SystemClock.uptimeMillis();
        // Down, one move straight to the target and up, 10 ms apart, all at the same x.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, top, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, top, 0));
    }

    @Test
    public void screenOffOpensTheLockActivity() {
        // The service is only created, not started; the screen-off broadcast, delivered by idle(),
        // must still make it launch MainActivity.
        Robolectric.buildService(ServiceKeyguard.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void unlockingOfflineFinishes() {
        // Offline the swipe ends the activity at once; the next test shows the online path, where
        // a rating dialog comes first.
        TestSupport.offline();
        MainActivity activity = open();
        TestSupport.swipeToTheFirstPage(activity.getWindow().getDecorView());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockingOnlineAsksForARating() {
        MainActivity activity = open();
        TestSupport.swipeToTheFirstPage(activity.getWindow().getDecorView());
        // The activity stays open while the rating dialog shows; its negative button opens the
        // store page and only then does the activity finish.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.ad_exit_rate_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallClosesIt() {
        TestSupport.offline();
        MainActivity activity = open();
        // A ringing phone state, delivered once idle() runs the looper, must finish the activity.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEmergencyKeyDials() {
        // A stored PIN plus the enabled PIN lock make the emergency key visible; its click must
        // start the emergency dialer action.
        settings().edit().putString("key_password", "2580").commit();
        appPrefs().edit().putBoolean("key_enable_pin_lock", true).commit();
        MainActivity activity = open();
        View emergency = activity.findViewById(R.id.emergency);
        assertEquals(View.VISIBLE, emergency.getVisibility());
        emergency.performClick();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void draggingTheCameraHandleUpOpensTheCamera() {
        MainActivity activity = open();
        // A drag of a tenth of the screen height starts nothing while six tenths opens the
        // still-image camera, so the trigger distance lies between the two.
        dragCameraHandle(activity, 0.1f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        dragCameraHandle(activity, 0.6f);
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theClockFollowsTheTimeFormat() {
        // a zone where it is 15:xx now, where the two formats differ
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Worked offset: at 09 UTC, (15 - 9 + 36) % 24 - 12 = 6, giving GMT+06:00, where it is
        // 15:xx; at 00 UTC it gives GMT-09:00. The +36 keeps the dividend positive, so the offset
        // stays within -12..11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
        try {
            // In 24-hour format the time starts with 15: and the AM/PM view is gone.
            Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
            MainActivity activity = open();
            TextView time = (TextView) activity.findViewById(R.id.timeDisplay);
            TextView amPm = (TextView) activity.findViewById(R.id.time_am_pm);
            assertTrue(time.getText().toString().startsWith("15:"));
            assertEquals(View.GONE, amPm.getVisibility());

            // The setting change reaches the open activity once idle() runs; 12-hour format shows
            // 03: with a leading zero and PM.
            Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "12");
            idle();
            assertTrue(time.getText().toString().startsWith("03:"));
            assertEquals(View.VISIBLE, amPm.getVisibility());
            assertEquals("PM", amPm.getText().toString());
        } finally {
            // The default zone is shared by the whole JVM, so leaving it changed would shift later
            // tests.
            TimeZone.setDefault(zone);
        }
    }
}
