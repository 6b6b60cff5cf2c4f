/*
 * Tests the lock overlay run by ServiceKeyguard. TestSupport.lockedScreen() returns the shown
 * LockView, or null when the screen lock is off, and being attached to a window is the sign the
 * lock is showing. The tests cover hiding on a call, preview, boot start, unlocking by swipe or
 * PIN, the cancel key, pausing animations, firefly drawing and the status bar. setPin writes the
 * PIN and its enable flag before the lock is shown.
 */
package com.valreren.galaxy.space.lock.screen;

import static com.valreren.galaxy.space.lock.screen.TestSupport.app;
import static com.valreren.galaxy.space.lock.screen.TestSupport.appPrefs;
import static com.valreren.galaxy.space.lock.screen.TestSupport.idle;
import static com.valreren.galaxy.space.lock.screen.TestSupport.lockedScreen;
import static com.valreren.galaxy.space.lock.screen.TestSupport.send;
import static com.valreren.galaxy.space.lock.screen.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    /**
     * Two stores are involved: the password goes into settings() and the enable flag into
     * appPrefs(); the PIN tests need both.
     */
    private static void setPin(String pin) {
        settings().edit().putString("key_password", pin).commit();
        appPrefs().edit().putBoolean("key_enable_pin_lock", true).commit();
    }

    private static void click(View lockView, int id) {
        lockView.findViewById(id).performClick();
    }

    @Test
    public void screenOffLocksAndACallHidesIt() {
        LockView lockView = lockedScreen();
        assertTrue(lockView.isAttachedToWindow());
        // The broadcast carries no state extra, yet the view must still be detached.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertFalse(lockView.isAttachedToWindow());
    }

    @Test
    public void screenLockOffShowsNothingButAPreviewShows() {
        settings().edit().putBoolean("key_enable_screen", false).commit();
        assertNull(lockedScreen());
        Intent preview = new Intent(app(), ServiceKeyguard.class).putExtra("start_preview", true);
        // the controller idles the looper after each step, which never ends while a lock view runs
        ServiceKeyguard service = Robolectric.buildService(ServiceKeyguard.class).create().get();
        // Called directly so no controller step idles the looper; the service's lockView field
        // lets its animations be stopped before idle() runs.
        service.onStartCommand(preview, 0, 1);
        LockView lockView = service.lockView;
        lockView.stopAnimations();
        idle();
        assertTrue(lockView.isAttachedToWindow());
    }

    @Test
    public void bootStartsTheLockService() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceKeyguard.class.getName(), service.getComponent().getClassName());
        // Boot must start ServiceKeyguard with the start_lock extra set.
        assertTrue(service.hasExtra("start_lock"));
    }

    @Test
    public void swipingToTheFirstPageUnlocks() {
        LockView lockView = lockedScreen();
        TestSupport.swipeToTheFirstPage(lockView);
        assertFalse(lockView.isAttachedToWindow());
    }

    @Test
    public void theRightPinUnlocks() {
        setPin("2580");
        LockView lockView = lockedScreen();
        // Digits 2, 5, 8, 0 in order match the stored PIN 2580; after idle() the view must be
        // detached.
        for (int id : new int[] {R.id.pin_btn2, R.id.pin_btn5, R.id.pin_btn8, R.id.pin_btn0}) {
            click(lockView, id);
        }
        idle();
        assertFalse(lockView.isAttachedToWindow());
    }

    @Test
    public void aWrongPinShakesVibratesAndClears() {
        setPin("2580");
        LockView lockView = lockedScreen();
        for (int i = 0; i < 4; i++) {
            click(lockView, R.id.pin_btn1);
        }
        assertTrue(lockView.isAttachedToWindow());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        // Four wrong digits leave the lock shown, vibrate for 1000 ms and start a shake on the
        // step dots; after two seconds of looper time the cancel key reads btnquxiao again and the
        // fourth dot shows pin_step_off, so the entry was cleared.
        assertEquals(1000L, shadowOf(vibrator).getMilliseconds());
        View steps = lockView.findViewById(R.id.pin_step_group);
        assertNotNull(steps.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView cancel = (TextView) lockView.findViewById(R.id.cancel);
        assertEquals(app().getString(R.string.btnquxiao), cancel.getText().toString());
        assertEquals(R.drawable.pin_step_off, shadowOf(((ImageView) lockView.findViewById(R.id.pin_step_4)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelDeletesADigitThenReturnsToTheMainPage() {
        setPin("2580");
        LockView lockView = lockedScreen();
        ViewPager pager = (ViewPager) lockView.findViewById(R.id.viewpagerLayout);
        // With one digit entered, the first cancel deletes it and changes the label to the cancel
        // string while the PIN page stays; the second, with nothing entered, returns to the main
        // page.
        pager.setCurrentItem(LockView.pinPageIndex);
        click(lockView, R.id.pin_btn2);
        click(lockView, R.id.cancel);
        TextView cancel = (TextView) lockView.findViewById(R.id.cancel);
        assertEquals(app().getString(R.string.cancel), cancel.getText().toString());
        assertEquals(LockView.pinPageIndex, pager.getCurrentItem());
        click(lockView, R.id.cancel);
        assertEquals(LockView.mainPageIndex, pager.getCurrentItem());
    }

    @Test
    public void screenOffPausesTheAnimationsAndScreenOnResumesThem() {
        LockView lockView = lockedScreen();
        // The lock comes up without the slide animation; one looper task running the screen-on
        // broadcast starts it.
        assertNull(lockView.slidingText.getAnimation());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(lockView.slidingText.getAnimation());
        // the redraw keeps posting itself while running
        for (int i = 0; i < 5; i++) {
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        lockView.stopAnimations();
        idle();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void firefliesAreDrawnFromOneSharedImage() {
        FireflyLayout fireflies = (FireflyLayout) lockedScreen().animLayout;
        final List<Bitmap> drawn = new ArrayList<Bitmap>();
        // The canvas records each bitmap passed to the Matrix overload of drawBitmap without
        // drawing, so the count also shows drawContent uses that overload once per firefly.
        fireflies.drawContent(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn.add(bitmap);
            }
        });
        // Every firefly must draw the very same Bitmap instance, which follows from FireflyFrame
        // decoding each named image once and sharing it.
        assertEquals(fireflies.fireflyCount, drawn.size());
        for (Bitmap bitmap : drawn) {
            assertSame(drawn.get(0), bitmap);
        }
        assertNotNull(drawn.get(0));
    }

    @Test
    public void theStatusBarShowsBatteryAndSignal() {
        LockView lockView = lockedScreen();
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        assertEquals("Battery 57%", ((TextView) lockView.findViewById(R.id.status_battery)).getText().toString());
        // GSM at -60 dBm; the level comes from the platform, so the expected text is built from
        // strength.getLevel() rather than a fixed number.
        SignalStrength strength = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-60, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(strength);
        // idle() lets the new strength reach the status bar view.
        idle();
        assertEquals("Signal " + strength.getLevel() + "/4", ((TextView) lockView.findViewById(R.id.status_signal)).getText().toString());
    }
}
