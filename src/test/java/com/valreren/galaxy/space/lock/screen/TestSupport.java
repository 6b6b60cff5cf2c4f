package com.valreren.galaxy.space.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.c;
import com.valreren.utils.AdAppsManager;
import com.valreren.utils.AppUtils;
import com.valreren.utils.ImageCache;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Small shared steps of the tests. */
final class TestSupport {

    /** Forgets the singletons that an earlier test left bound to its own application. */
    static void resetSingletons() {
        try {
            // Each class must keep a static field named instance; renaming it fails every test
            // through the AssertionError below.
            for (Class<?> holder : new Class<?>[] {BatteryMonitor.class, SignalStrengthMonitor.class, ImageCache.class}) {
                Field instance = holder.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AdAppsManager.reset();
        AppUtils.packageName = "YOUR-PACKAGE-NAME";
    }

    static void send(Intent intent) {
        app().sendBroadcast(intent);
        // Idling lets the receivers run before this returns.
        idle();
    }

    /** Starts the lock service and turns the screen off: the lock view shows, paused. */
    static LockView lockedScreen() {
        // Resetting first binds the monitors and image cache to this test's application.
        resetSingletons();
        // Flags 0, start id 1.
        ServiceKeyguard service = Robolectric.buildService(ServiceKeyguard.class).create().startCommand(0, 1).get();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        return service.lockView;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's due tasks; a running lock view must be paused first. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the lock view's pager most of the way to its first page, then idles. */
    static void swipeToTheFirstPage(View root) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpagerLayout);
        long now = SystemClock.uptimeMillis();
        // The drag moves right: down at x 20, then eight steps of a tenth of the width each. With
        // a width of 480 the last move is at x 404.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 200, 0));
        for (int i = 1; i <= 8; i++) {
            float x = 20 + i * pager.getWidth() / 10f;
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        idle();
    }

    /** Stores an online parameter in the online-config stand-in. */
    static void online(String key, String value) {
        app().getSharedPreferences(c.PARAMETERS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** How often the offer-wall stand-in was asked to show. */
    static int offerWallShown() {
        return ShadowLog.getLogsForTag("MobileCore").stream().filter(log -> log.msg.equals("showOfferWall")).toArray().length;
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no Wi-Fi or mobile network info, the app sees no connection.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** The settings screen's preferences. */
    static SharedPreferences settings() {
        // packageName_preferences is the default preferences file that PreferenceManager uses.
        return app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
    }

    /** AppUtils's own preferences. */
    static SharedPreferences appPrefs() {
        return app().getSharedPreferences("__", Context.MODE_PRIVATE);
    }
}
