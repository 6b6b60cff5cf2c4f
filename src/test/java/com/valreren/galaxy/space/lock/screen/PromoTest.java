/*
 * Tests how AdAppsManager loads the online fea_apps_v2 JSON and how MainSettings uses the list in
 * its enter dialog, walls, back handling and banner. setUp starts a local HTTP server on a free
 * port that serves only /icon.png; promoted() and config() build the JSON. launch() resets the
 * manager, builds MainSettings, waits for the new loader thread, makes the window visible and
 * idles, so the list and any dialog are ready when it returns. tearDown stops the server.
 */
package com.valreren.galaxy.space.lock.screen;

import static com.valreren.galaxy.space.lock.screen.TestSupport.app;
import static com.valreren.galaxy.space.lock.screen.TestSupport.appPrefs;
import static com.valreren.galaxy.space.lock.screen.TestSupport.idle;
import static com.valreren.galaxy.space.lock.screen.TestSupport.offerWallShown;
import static com.valreren.galaxy.space.lock.screen.TestSupport.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valreren.utils.AdAppItem;
import com.valreren.utils.AdAppsManager;
import com.valreren.utils.ImageCache;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The promoted apps from the online configuration, and the ads around them. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    private static final String REMOTE = "com.valreren.remotecontrol";
    private static final String FIREFLY = "com.valreren.firefly.lock.screen";
    private static final String IOS8 = "com.valreren.ios8.lockscreen";

    private HttpServer server;
    private byte[] icon;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // The bytes of a bundled PNG serve as the icon; the list test expects this image to be 12
        // pixels wide.
        icon = Files.readAllBytes(Paths.get("src/main/res/drawable/anim_3.png"));
        // Port 0 takes a free port and backlog 0 the system default; url() reads the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/icon.png")) {
                // Only /icon.png gets 200 with a body; any other path, such as /none.png or
                // /missing.png, gets 404 and no body (length -1).
                exchange.sendResponseHeaders(200, icon.length);
                exchange.getResponseBody().write(icon);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String promoted(String pkg, String path) {
        // For a package p this gives appname "p app", comment "about p", okbtn "Get p" and cancbtn
        // "Skip"; dialog titles and labels are checked against these.
        return "{\"appname\":\"" + pkg + " app\",\"comment\":\"about " + pkg + "\",\"pkgname\":\"" + pkg
                + "\",\"imguri\":\"" + url(path) + "\",\"okbtn\":\"Get " + pkg + "\",\"cancbtn\":\"Skip\"}";
    }

    private static String config(int showBeginAdIfNone, String... apps) {
        // config(0) with no apps gives {"adafterdialog":0,"showbeginadifnone":0,"data":[]}.
        return "{\"adafterdialog\":0,\"showbeginadifnone\":" + showBeginAdIfNone + ",\"data\":[" + String.join(",", apps) + "]}";
    }

    /** Starts MainSettings as the launcher does and lets its loader thread and main looper finish. */
    private static MainSettings launch() throws InterruptedException {
        AdAppsManager.reset();
        // Threads present before the launch are remembered; each new one with Java's default
        // Thread- name is joined for up to ten seconds, which waits for the loader.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        MainSettings activity = Robolectric.buildActivity(MainSettings.class).setup().get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // the window manager makes the window visible; Robolectric leaves that to the test
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return activity;
    }

    private static List<String> listed() {
        List<String> packages = new ArrayList<String>();
        for (AdAppItem item : AdAppsManager.appList) {
            packages.add(item.packageName);
        }
        return packages;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void theListTakesBundledCachedAndDownloadedImages() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app().getPackageManager()).installPackage(installed);
        ImageCache.getInstance(app()).saveFile(url("/cached.png"), icon);
        // Of five entries the list must keep REMOTE, whose URL answers 404, the cached one and the
        // downloaded one, in config order, while the 404 one without a cache entry and the
        // installed package are left out.
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png"), promoted("com.example.cached", "/cached.png"),
                promoted("com.example.fresh", "/icon.png"), promoted("com.example.missing", "/missing.png"),
                promoted("com.example.installed", "/icon.png")));
        launch();
        assertEquals(Arrays.asList(REMOTE, "com.example.cached", "com.example.fresh"), listed());
        // Index 2 is the fresh entry, carrying the downloaded 12-pixel-wide icon, whose URL is
        // afterwards stored in the cache.
        assertEquals(12, AdAppsManager.appList.get(2).bitmap.getWidth());
        assertTrue(ImageCache.getInstance(app()).exists(url("/icon.png")));
    }

    @Test
    public void aMissingFlagOrFieldStopsTheParse() throws Exception {
        // Without showbeginadifnone the load still counts as done but lists nothing.
        online("fea_apps_v2", "{\"adafterdialog\":0,\"data\":[" + promoted(REMOTE, "/none.png") + "]}");
        launch();
        assertTrue(AdAppsManager.loaded);
        assertTrue(listed().isEmpty());
        String noButton = promoted(FIREFLY, "/none.png").replace(",\"okbtn\":\"Get " + FIREFLY + "\"", "");
        // The middle entry lacks okbtn, so only REMOTE is kept and IOS8, after the bad entry, is
        // not listed.
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png"), noButton, promoted(IOS8, "/none.png")));
        launch();
        assertEquals(Arrays.asList(REMOTE), listed());
    }

    @Test
    public void offlineNothingLoads() throws Exception {
        // Offline, a configured list is not loaded at all and loaded stays false.
        TestSupport.offline();
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png")));
        launch();
        assertFalse(AdAppsManager.loaded);
        assertTrue(listed().isEmpty());
    }

    @Test
    public void theEnterDialogOffersEachAppOnce() throws Exception {
        online("ad_enter_v2", "myad_dialog");
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png"), promoted(FIREFLY, "/none.png"), promoted(IOS8, "/none.png")));
        // The stored record already holds REMOTE, so the dialog offers FIREFLY; the next launch
        // offers IOS8, and after its negative button the record ends ;REMOTE;FIREFLY;IOS8, each
        // shown app appended with a leading semicolon whichever button was pressed.
        appPrefs().edit().putString("AlreadyShowedApp_Begin", ";" + REMOTE).commit();
        MainSettings activity = launch();
        assertEquals(FIREFLY + " app", shadowOf(dialog()).getTitle().toString());
        assertEquals("Get " + FIREFLY, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + FIREFLY, started(activity));

        launch();
        assertEquals(IOS8 + " app", shadowOf(dialog()).getTitle().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(";" + REMOTE + ";" + FIREFLY + ";" + IOS8, appPrefs().getString("AlreadyShowedApp_Begin", ""));
    }

    @Test
    public void theEnterAdIsTheOfferWallByDefault() throws Exception {
        // With no ad_enter_v2 value the launch shows the offer wall once.
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png")));
        launch();
        assertEquals(1, offerWallShown());
    }

    @Test
    public void theEnterWallShowsEveryApp() throws Exception {
        online("ad_enter_v2", "myad_wall");
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png"), promoted(FIREFLY, "/none.png")));
        launch();
        // myad_wall shows a dialog listing every entry in config order.
        ListView list = (ListView) dialog().findViewById(R.id.ad_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(FIREFLY, ((AdAppItem) list.getAdapter().getItem(1)).packageName);
    }

    @Test
    public void anEmptyListCallsTheOfferWallOnlyWhenAsked() throws Exception {
        online("ad_enter_v2", "myad_wall");
        // An empty list shows the offer wall only when showbeginadifnone is 1.
        online("fea_apps_v2", config(0));
        launch();
        assertEquals(0, offerWallShown());
        online("fea_apps_v2", config(1));
        launch();
        assertEquals(1, offerWallShown());
    }

    @Test
    public void backFinishesOfflineOrAfterTheOfferWall() throws Exception {
        // Online with the default config, the first back shows the offer wall and finishes; a
        // second back shows it no more, and offline back finishes without it.
        MainSettings activity = launch();
        activity.onBackPressed();
        idle();
        assertEquals(1, offerWallShown());
        assertTrue(activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertEquals(1, offerWallShown());

        TestSupport.offline();
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, offerWallShown());
    }

    @Test
    public void backShowsTheAppWall() throws Exception {
        // With the enter ad off, back shows the app wall. Tapping row 1 opens FIREFLY's store
        // page; with checkActivities(true) Robolectric throws when no activity resolves an intent,
        // so the row-0 tap must handle that case. The neutral button searches the publisher, and
        // the positive button of the dialog shown by the next back finishes.
        online("ad_enter_v2", "none");
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png"), promoted(FIREFLY, "/none.png")));
        MainSettings activity = launch();
        activity.onBackPressed();
        idle();
        ListView list = (ListView) dialog().findViewById(R.id.ad_list);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("market://details?id=" + FIREFLY, started(activity));
        shadowOf(app()).checkActivities(true);
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(app()).checkActivities(false);
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://search?q=pub:" + MainSettings.developerName, started(activity));
        activity.onBackPressed();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void greatAppsCallTheOfferWallUnlessAnotherNetworkIsNamed() throws Exception {
        // The great-apps button calls the offer wall by default, not while ad_interstitial_v2
        // names another network, and the key_topapps setting calls it again once the value is
        // empty; the count adds up across this test.
        MainSettings activity = launch();
        activity.findViewById(R.id.btn_great_apps).performClick();
        idle();
        assertEquals(1, offerWallShown());
        online("ad_interstitial_v2", "admob");
        activity.findViewById(R.id.btn_great_apps).performClick();
        idle();
        assertEquals(1, offerWallShown());
        online("ad_interstitial_v2", "");
        SettingsTest settings = new SettingsTest();
        settings.click("key_topapps");
        assertEquals(2, offerWallShown());
    }

    @Test
    public void theBannerShowsAPromotedAppAndTurnsToTheNext() throws Exception {
        // With the enter ad off the banner shows one entry's name, description and icon, and
        // either entry is accepted. Its click opens that app's store page, and after eleven
        // seconds of looper time another name is shown.
        online("ad_enter_v2", "none");
        online("fea_apps_v2", config(0, promoted(REMOTE, "/none.png"), promoted(FIREFLY, "/none.png")));
        MainSettings activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feature_view).getVisibility());
        TextView name = (TextView) activity.findViewById(R.id.banner_appname);
        String shown = name.getText().toString().replace(" app", "");
        assertTrue(shown.equals(REMOTE) || shown.equals(FIREFLY));
        assertEquals("about " + shown, ((TextView) activity.findViewById(R.id.banner_description)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.banner_image)).getDrawable()).getBitmap());
        activity.findViewById(R.id.banner).performClick();
        assertEquals("market://details?id=" + shown, started(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(name.getText().toString().startsWith(shown));
    }
}
