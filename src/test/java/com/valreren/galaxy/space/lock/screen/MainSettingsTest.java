/*
 * Tests MainSettings: opening it starts ServiceKeyguard; preview starts the service with the
 * preview extra and, after two seconds, a rating dialog whose negative button opens the store
 * page; the settings and promoted-app buttons open their targets; the more-apps button follows an
 * online parameter. open() resets the singletons and clears the record of started services, so
 * later checks see only what the tested action started.
 */
package com.valreren.galaxy.space.lock.screen;

import static com.valreren.galaxy.space.lock.screen.TestSupport.app;
import static com.valreren.galaxy.space.lock.screen.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    private MainSettings open() {
        TestSupport.resetSingletons();
        MainSettings activity = Robolectric.buildActivity(MainSettings.class).setup().get();
        shadowOf(app()).clearStartedServices();
        return activity;
    }

    /**
     * idle() runs the work posted by the click before the next started activity is read; null
     * means none was started.
     */
    private static Intent click(MainSettings activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensAndStartsTheLockService() {
        Robolectric.buildActivity(MainSettings.class).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceKeyguard.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void previewStartsTheLockAndThenAsksForARating() {
        MainSettings activity = open();
        click(activity, R.id.btn_preview);
        assertTrue(shadowOf(app()).getNextStartedService().hasExtra("start_preview"));
        // The rating dialog appears only once looper time passes, so two seconds are run before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.ad_exit_rate_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsAndPromotedAppsOpen() {
        MainSettings activity = open();
        assertEquals(LockSettings.class.getName(), click(activity, R.id.btn_settings).getComponent().getClassName());
        assertEquals("market://details?id=com.sampledev.remotecontrol", click(activity, R.id.app_remote).getDataString());
        assertEquals("market://details?id=com.sampledev.firefly.lock.screen", click(activity, R.id.app_firefly).getDataString());
        assertEquals("market://details?id=com.sampledev.ios8.lockscreen", click(activity, R.id.app_ios8).getDataString());
    }

    @Test
    public void moreAppsFollowsTheOnlineParameter() {
        // Without the online value the button searches MainSettings.developerName; a package-like
        // value gives a details link and a publisher name gives a search. Each open() rebuilds the
        // activity so the new value is read.
        assertEquals("market://search?q=pub:" + MainSettings.developerName, click(open(), R.id.btn_syne_apps).getDataString());
        TestSupport.online("moreapp", "com.example.notinstalled");
        assertEquals("market://details?id=com.example.notinstalled", click(open(), R.id.btn_syne_apps).getDataString());
        TestSupport.online("moreapp", "Example Publisher");
        assertEquals("market://search?q=pub:Example Publisher", click(open(), R.id.btn_syne_apps).getDataString());
    }
}
