/*
 * Drives the LockSettings screen under Robolectric the way a user would: it clicks preference
 * rows, picks items in the dialog lists, types PINs and presses dialog buttons. Each test then
 * checks what the clicks left behind, such as stored preferences, system settings, started intents
 * and the bitmap the lock screen draws. The field settings holds the activity, while the
 * statically imported settings() returns its SharedPreferences. Tests that store preferences first
 * rebuild the activity so it reads them. After every click, idle() runs the tasks that the click
 * posted to the main looper.
 */
package com.valreren.galaxy.space.lock.screen;

import static com.valreren.galaxy.space.lock.screen.TestSupport.app;
import static com.valreren.galaxy.space.lock.screen.TestSupport.appPrefs;
import static com.valreren.galaxy.space.lock.screen.TestSupport.idle;
import static com.valreren.galaxy.space.lock.screen.TestSupport.lockedScreen;
import static com.valreren.galaxy.space.lock.screen.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Config registers SystemWallpaper as the shadow of WallpaperManager, so getDrawable returns
 * whatever a test put in the static field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.SystemWallpaper.class)
public class SettingsTest {

    /** The system wallpaper; Robolectric's own shadow fails to load on this SDK. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Static, so it is shared by all tests and stays null unless a test sets it.
         */
        static Drawable drawable;

        @Implementation
        protected Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with its own activity that
     * setup() has already created, started and resumed.
     */
    private LockSettings settings = Robolectric.buildActivity(LockSettings.class).setup().get();

    /** Clicks the preference's row in the settings list, as a user does. */
    void click(String key) {
        // Finds the row whose Preference key matches and clicks it. If no row matches, it throws
        // AssertionError, so a mistyped key fails the test rather than passing silently.
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static AlertDialog dialog() {
        // Returns the newest dialog that the shadow has recorded, which may already be dismissed.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void choose(int item) {
        // Passes a null view and uses the item index as both position and id, which is enough to
        // fire the list's item-click listener.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    /** Types into the PIN dialog on top and presses its button. */
    private static void enterPin(String pin, int button) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edittext_password)).setText(pin);
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Builds a locked screen through TestSupport and reads the bitmap behind its wallpaperbg view,
     * so tests can check its size or its source resource.
     */
    private Bitmap lockWallpaper() {
        return ((BitmapDrawable) lockedScreen().findViewById(R.id.wallpaperbg).getBackground()).getBitmap();
    }

    private Intent nextStarted() {
        // Each call takes the next recorded started intent off the shadow's queue, so consecutive
        // calls return consecutive launches.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void systemWallpaperIsChosen() throws Exception {
        // Stores a bundled-photo index and a gallery URI first, so the test can show that choosing
        // item 0 clears both: the index back to 0 and the URI to "".
        settings().edit().putInt("key_app_select_photo", 3).putString("key_gallery_select_photo", "file:///x").commit();
        SystemWallpaper.drawable = new BitmapDrawable(app().getResources(), Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        click("key_select_photo");
        choose(0);
        assertEquals(0, settings().getInt("key_select_photo", -1));
        assertEquals(0, settings().getInt("key_app_select_photo", -1));
        assertEquals("", settings().getString("key_gallery_select_photo", null));
        // A width of 7 matches the 7×7 bitmap given to the shadowed WallpaperManager, which proves
        // the lock screen drew the system wallpaper.
        assertEquals(7, lockWallpaper().getWidth());
    }

    @Test
    public void aBundledPictureIsChosen() {
        click("key_select_photo");
        choose(1);
        Intent chooser = nextStarted();
        assertEquals(WallpaperChooser.class.getName(), chooser.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the test builds
        // WallpaperChooser itself from the recorded intent.
        Activity activity = Robolectric.buildActivity(WallpaperChooser.class, chooser).setup().get();
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking grid position 4, the fifth cell, is expected to set R.drawable.picture5 and
        // finish the chooser.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertTrue(activity.isFinishing());
        assertEquals(R.drawable.picture5, shadowOf(lockWallpaper()).getCreatedFromResId());
    }

    @Test
    public void aGalleryPhotoIsChosen() throws Exception {
        File photo = new File(app().getFilesDir(), "photo.png");
        // The relative path resolves only when the tests run from the module directory.
        Files.copy(Paths.get("src/main/res/drawable/anim_3.png"), photo.toPath());
        click("key_select_photo");
        choose(2);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Feeds a RESULT_OK result carrying the file URI back to the activity, as if the gallery
        // had returned that photo.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, settings().getInt("key_select_photo", -1));
        // Expects the same width of 12 that ImageCacheTest reads from this PNG.
        assertEquals(12, lockWallpaper().getWidth());
    }

    @Test
    public void moreWallpapersSearchesTheStore() {
        click("key_select_photo");
        choose(3);
        assertEquals("market://search?q=pub:" + MainSettings.developerName, nextStarted().getDataString());
    }

    @Test
    public void moreAppsFollowsTheOnlineParameter() {
        // The "moreapp" online parameter overrides the publisher name that the more-apps search
        // uses.
        TestSupport.online("moreapp", "Example Publisher");
        click("key_moreapps");
        assertEquals("market://search?q=pub:Example Publisher", nextStarted().getDataString());
    }

    @Test
    public void theTimeFormatIsWritten() {
        click("key_time_format");
        choose(1);
        // Item 1 writes "24" to the system's time_12_24 setting and item 0 writes "12", so both
        // directions are checked.
        assertEquals("24", Settings.System.getString(app().getContentResolver(), "time_12_24"));
        click("key_time_format");
        choose(0);
        assertEquals("12", Settings.System.getString(app().getContentResolver(), "time_12_24"));
    }

    @Test
    public void aPinIsSetWhenEnteredTwice() {
        click("key_enable_pin_lock");
        // The first entry opens a confirmation dialog, and only a matching second entry stores the
        // PIN and turns the PIN lock on.
        enterPin("2580", DialogInterface.BUTTON_POSITIVE);
        enterPin("2580", DialogInterface.BUTTON_POSITIVE);
        assertEquals("2580", settings().getString("key_password", ""));
        assertTrue(LockSettings.isPinLockEnabled(app()));
    }

    @Test
    public void aShortPinIsRefused() {
        click("key_enable_pin_lock");
        // A 3-digit PIN is refused with a toast: nothing is stored and the checkbox stays
        // unchecked.
        enterPin("258", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.toast_failsave_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("", settings().getString("key_password", ""));
        assertFalse(((CheckBoxPreference) settings.findPreference("key_enable_pin_lock")).isChecked());
    }

    @Test
    public void aMismatchedPinIsRefusedAndAskedAgain() {
        click("key_enable_pin_lock");
        enterPin("2580", DialogInterface.BUTTON_POSITIVE);
        // Keeps the confirmation dialog so the check below can show that a mismatch opens a new,
        // empty dialog instead of reusing this one.
        AlertDialog confirm = dialog();
        enterPin("1111", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.toast_fail_to_match_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog() != confirm && dialog().isShowing());
        assertEquals("", ((EditText) dialog().findViewById(R.id.edittext_password)).getText().toString());
        assertFalse(LockSettings.isPinLockEnabled(app()));
        assertFalse(((CheckBoxPreference) settings.findPreference("key_enable_pin_lock")).isChecked());
    }

    @Test
    public void cancellingThePinLeavesThePinLockOff() {
        click("key_enable_pin_lock");
        enterPin("", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((CheckBoxPreference) settings.findPreference("key_enable_pin_lock")).isChecked());
        assertFalse(LockSettings.isPinLockEnabled(app()));
    }

    @Test
    public void changePinShowsTheStoredPin() {
        settings().edit().putString("key_password", "2580").commit();
        // The activity is rebuilt so it reads the PIN stored just above.
        settings = Robolectric.buildActivity(LockSettings.class).setup().get();
        click("key_change_pin");
        assertEquals("2580", ((EditText) dialog().findViewById(R.id.edittext_password)).getText().toString());
    }

    @Test
    public void theCheckBoxesTurnTheLocksOffAndOn() {
        // Starts with both a PIN and the PIN lock on, so each click on a checkbox toggles its lock
        // off and then back on.
        settings().edit().putString("key_password", "2580").putBoolean("key_enable_pin_lock", true).commit();
        settings = Robolectric.buildActivity(LockSettings.class).setup().get();
        click("key_enable_pin_lock");
        assertFalse(LockSettings.isPinLockEnabled(app()));
        click("key_enable_pin_lock");
        assertTrue(LockSettings.isPinLockEnabled(app()));
        click("key_enable_home_lock");
        assertFalse(LockSettings.isHomeLockEnabled(app()));
        click("key_enable_home_lock");
        assertTrue(LockSettings.isHomeLockEnabled(app()));
        click("key_enable_screen");
        // key_enable_screen defaults to true, so false proves that one click turned it off.
        assertFalse(settings().getBoolean("key_enable_screen", true));
    }

    @Test
    public void previewThenTheRateOfferDialog() {
        click("key_open_lock");
        assertTrue(shadowOf(app()).getNextStartedService().hasExtra("start_preview"));
        // Runs the rate offer once for each button. Each round clears dontshowagain and advances
        // the clock 2 seconds so the delayed dialog appears. Either button must set dontshowagain
        // and show the offer wall exactly once. Each round ends on a rebuilt activity with another
        // preview.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            appPrefs().edit().putBoolean("dontshowagain", false).commit();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AlertDialog offer = dialog();
            assertTrue(offer.isShowing());
            // Counts the MobileCore "showOfferWall" log entries before the click, so the check
            // after it expects exactly one more.
            int shown = TestSupport.offerWallShown();
            offer.getButton(button).performClick();
            idle();
            assertTrue(appPrefs().getBoolean("dontshowagain", false));
            assertEquals(shown + 1, TestSupport.offerWallShown());
            settings = Robolectric.buildActivity(LockSettings.class).setup().get();
            click("key_open_lock");
        }
    }

    @Test
    public void thePreviewAsksForARatingOnceAndNotAfterTheScreenCloses() {
        ActivityController<LockSettings> screen = Robolectric.buildActivity(LockSettings.class).setup();
        settings = screen.get();
        click("key_open_lock");
        // The screen is paused while the delay runs, yet the offer still appears, and resuming
        // does not create a second dialog.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog offer = dialog();
        screen.resume();
        assertSame(offer, dialog());
        offer.dismiss();
        click("key_open_lock");
        // Destroying the screen before the 2 seconds pass must stop the second preview's offer.
        // The latest dialog is therefore still the first, dismissed one.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(offer, dialog());
    }

    @Test
    public void rateShareAndSecuritySettings() {
        click("key_rate");
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
        click("key_share");
        // Share starts a chooser, and the real share intent sits inside it under EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app().getPackageName()));
        click("key_disable_sys_lock");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, nextStarted().getAction());
    }
}
