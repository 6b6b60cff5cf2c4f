/*
 * Drives the ad screens for one Activity through a MessageHandler on its main looper: callers send
 * message codes, and each code shows an offer wall, an interstitial, a start dialog, an app wall
 * or an exit wall. The constructor initializes MobileCore, registers a listener that reloads the
 * app list, and starts a thread doing the same load. Each load ends in message 103, which leads to
 * showEnterAd. That method shows the enter ad only after a load and the update flag are both seen,
 * and only while enterAdPending is set. exitRequested makes a later exit message finish the
 * Activity at once.
 */
package com.valreren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.c;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.valreren.galaxy.space.lock.screen.R;

import org.json.JSONObject;

public final class AdController {
    /**
     * Built on the Activity's main looper, so every case, dialogs included, runs on the UI thread
     * whichever thread sent the message.
     */
    public final class MessageHandler extends Handler {
        public MessageHandler(Activity context) {
            super(context.getMainLooper());
        }

        @Override
        public final void handleMessage(final Message msg) {
            // Codes: 0 enter ad, 1 offer wall, 2 interstitial, 3 and 4 exit wall, 5 more apps, 101
            // start dialog for one app, 102 start app wall, 103 enter ad via 0.
            switch (msg.what) {
                case 0:
                    AdController.this.showEnterAd();
                    return;
                case 1:
                    // The value c.b returns for ad_done_v2 decides whether anything shows.
                    String adDone = c.b(AdController.this.activity, "ad_done_v2");
                    // An empty string, ";" or a full-width semicolon falls back to mcore, so the
                    // offer wall shows by default.
                    if (adDone == null || adDone.equals("") || adDone.equals(";") || adDone.equals("\uff1b")) {
                        adDone = "mcore";
                    }
                    // Any value containing mcore shows the offer wall; other values do nothing.
                    if (adDone.contains("mcore")) {
                        AdController.this.showOfferWall();
                        return;
                    }
                    return;
                case 2:
                    AdController.this.showInterstitial();
                    return;
                case 3:
                    // Exit at once when exit was already requested or there is no network.
                    if (AdController.this.exitRequested || !AppUtils.isNetworkConnected(AdController.this.activity)) {
                        AdController.this.activity.finish();
                        return;
                    }
                    // With no house apps, the offer wall is shown instead, and its confirmation
                    // finishes the Activity.
                    if (AdAppsManager.appList == null || AdAppsManager.appList.size() <= 0) {
                        // Set before the wall shows, so the next exit message finishes the
                        // Activity even if the wall never confirms or fails to show.
                        AdController.this.exitRequested = true;
                        try {
                            MobileCore.showOfferWall(AdController.this.activity, new CallbackResponse() {
                                public final void onConfirmation(CallbackResponse.TYPE type) {
                                    AdController.this.activity.finish();
                                }
                            });
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Exit wall: Exit finishes the Activity, Cancel only closes the dialog, More
                    // closes it and runs showMoreApp.
                    View inflate = ((LayoutInflater) AdController.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_wall, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdController.this.activity);
                    builder.setView(inflate);
                    // Not cancelable, so back does not close it; the user must pick a button.
                    builder.setCancelable(false);
                    builder.setTitle(R.string.ad_enter_appwall_title).setCancelable(false);
                    builder.setPositiveButton(R.string.ad_exit_appwall_exit_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AdController.this.activity.finish();
                        }
                    });
                    builder.setNegativeButton(R.string.ad_exit_appwall_cancel_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.ad_exit_appwall_more_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AdController.this.showMoreApp();
                        }
                    });
                    ((ListView) inflate.findViewById(R.id.ad_list)).setAdapter(new AdWallAdapter(AdController.this.activity, AdAppsManager.appList));
                    builder.create().show();
                    return;
                case 4:
                    // Same flow as case 3.
                    if (AdController.this.exitRequested || !AppUtils.isNetworkConnected(AdController.this.activity)) {
                        AdController.this.activity.finish();
                        return;
                    }
                    if (AdAppsManager.appList == null || AdAppsManager.appList.size() <= 0) {
                        AdController.this.exitRequested = true;
                        try {
                            MobileCore.showOfferWall(AdController.this.activity, new CallbackResponse() {
                                public final void onConfirmation(CallbackResponse.TYPE type) {
                                    AdController.this.activity.finish();
                                }
                            });
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    View inflate2 = ((LayoutInflater) AdController.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_wall, null);
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(AdController.this.activity);
                    builder2.setView(inflate2);
                    builder2.setCancelable(false);
                    builder2.setTitle(R.string.ad_enter_appwall_title).setCancelable(false);
                    builder2.setPositiveButton(R.string.ad_exit_appwall_exit_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AdController.this.activity.finish();
                        }
                    });
                    builder2.setNegativeButton(R.string.ad_exit_appwall_cancel_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setNeutralButton(R.string.ad_exit_appwall_more_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AdController.this.showMoreApp();
                        }
                    });
                    ListView listView = (ListView) inflate2.findViewById(R.id.ad_list);
                    listView.setAdapter(new AdWallAdapter(AdController.this.activity, AdAppsManager.appList));
                    builder2.create().show();
                    return;
                case 5:
                    AdController.this.showMoreApp();
                    return;
                case 101:
                    // Already offered packages are stored as one string, each name after a ";",
                    // and matched as whole names.
                    String stringPref = AppUtils.getStringPref(AdController.this.activity, "AlreadyShowedApp_Begin", "");
                    // first app that was neither offered before nor is installed
                    int i = 0;
                    AdAppItem found = null;
                    // Scans in list order and stops at the first match, so earlier apps are
                    // offered first.
                    while (found == null && i < AdAppsManager.appList.size()) {
                        AdAppItem candidate = AdAppsManager.appList.get(i);
                        // Adding ";" to the stored string and wrapping the name in ";" avoids
                        // partial matches; e.g. stored ";x.y" becomes ";x.y;", which contains
                        // ";x.y;" but not ";x;".
                        if (!(stringPref + ";").contains(";" + candidate.packageName + ";") && !AppUtils.isPackageInstalled(AdController.this.activity, candidate.packageName)) {
                            found = candidate;
                        }
                        i++;
                    }
                    final AdAppItem adAppItem = found;
                    // Nothing left to offer: an interstitial shows only when showbeginadifnone was
                    // 1.
                    if (adAppItem == null) {
                        if (AdAppsManager.showBeginAd) {
                            AdController.this.showInterstitial();
                            return;
                        }
                        return;
                    }
                    // Start dialog for one app, titled with its name and using the labels from the
                    // config.
                    View inflate3 = LayoutInflater.from(AdController.this.activity).inflate(R.layout.ad_icondialog, null);
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(AdController.this.activity);
                    builder3.setView(inflate3);
                    builder3.setTitle(adAppItem.appName);
                    // Both buttons record the package so it is not offered again at start; only
                    // this one opens the store page.
                    builder3.setPositiveButton(adAppItem.okLabel, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            AdController.this.offerDialog.dismiss();
                            String stringPref = AppUtils.getStringPref(AdController.this.activity, "AlreadyShowedApp_Begin", "");
                            StringBuilder stringBuilder = new StringBuilder(stringPref);
                            // Appends ";" and the name, e.g. "" becomes ";x.y", the format the
                            // search above expects.
                            AppUtils.setStringPref(AdController.this.activity, "AlreadyShowedApp_Begin", stringBuilder.append(";").append(adAppItem.packageName).toString());
                            AppUtils.openMarketDetails(AdController.this.activity, adAppItem.packageName);
                            if (AdAppsManager.adAfterDialog) {
                                AdController.this.showInterstitial();
                            }
                        }
                    });
                    // Records the package the same way but opens no store page.
                    builder3.setNegativeButton(adAppItem.cancelLabel, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            AdController.this.offerDialog.dismiss();
                            String stringPref = AppUtils.getStringPref(AdController.this.activity, "AlreadyShowedApp_Begin", "");
                            StringBuilder stringBuilder = new StringBuilder(stringPref);
                            AppUtils.setStringPref(AdController.this.activity, "AlreadyShowedApp_Begin", stringBuilder.append(";").append(adAppItem.packageName).toString());
                            if (AdAppsManager.adAfterDialog) {
                                AdController.this.showInterstitial();
                            }
                        }
                    });
                    // Not cancelable, so back cannot close it without recording the package.
                    builder3.setCancelable(false);
                    ((TextView) inflate3.findViewById(R.id.ad_description)).setText(adAppItem.description);
                    ((ImageView) inflate3.findViewById(R.id.ad_image)).setImageBitmap(adAppItem.bitmap);
                    // Stored in the field before show, so the button listeners dismiss this dialog
                    // through it.
                    AdController.this.offerDialog = builder3.create();
                    // getButton returns null before show, so the positive button is tinted only
                    // after this call.
                    AdController.this.offerDialog.show();
                    // getButton only returns the positive button after show(), so the tint must
                    // come after show().
                    AdController.this.offerDialog.getButton(DialogInterface.BUTTON_POSITIVE).getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    return;
                case 102:
                    // An empty list falls back to an interstitial only when showbeginadifnone was
                    // 1.
                    if (AdAppsManager.appList == null || AdAppsManager.appList.size() <= 0) {
                        if (AdAppsManager.showBeginAd) {
                            AdController.this.showInterstitial();
                            return;
                        }
                        return;
                    }
                    View inflate4 = ((LayoutInflater) AdController.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_wall, null);
                    AlertDialog.Builder builder4 = new AlertDialog.Builder(AdController.this.activity);
                    builder4.setView(inflate4);
                    builder4.setTitle(R.string.ad_enter_appwall_title).setCancelable(false);
                    // The start wall has a single close button; closing it shows an interstitial
                    // when adafterdialog was 1.
                    builder4.setPositiveButton(R.string.ad_enter_appwall_exit_btn, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (AdAppsManager.adAfterDialog) {
                                AdController.this.showInterstitial();
                            }
                        }
                    });
                    ((ListView) inflate4.findViewById(R.id.ad_list)).setAdapter(new AdWallAdapter(AdController.this.activity, AdAppsManager.appList));
                    builder4.create().show();
                    return;
                case 103:
                    // 103 comes from loadApps, possibly on the loader thread; re-sending 0 runs
                    // showEnterAd on this looper.
                    sendEmptyMessage(0);
                    return;
                default:
                    return;
            }
        }
    }

    Activity activity;
    /**
     * Created in the constructor before either load starts, since both loaders send to it.
     */
    private Handler handler = null;
    // MobileCore developer hash, split into parts
    String keyPart1 = "YOUR_MOBILECORE_DEV_HASH";
    String keyPart10 = "";
    String keyPart11 = "";
    String keyPart12 = "";
    String keyPart13 = "";
    String keyPart14 = "";
    String keyPart15 = "";
    String keyPart2 = "";
    String keyPart3 = "";
    String keyPart4 = "";
    String keyPart5 = "";
    String keyPart6 = "";
    String keyPart7 = "";
    String keyPart8 = "";
    String keyPart9 = "";
    private final String umengKey = "umeng_updated";
    /**
     * Set when the exit offer wall is shown; once set, messages 3 and 4 finish the Activity
     * directly until resetExitFlag clears it.
     */
    private boolean exitRequested = false;
    /**
     * Cleared by the first showEnterAd that passes its checks, so the enter ad shows at most once
     * unless a caller sets it again.
     */
    public boolean enterAdPending = true;
    /**
     * The start dialog from case 101; its button listeners dismiss it through this field.
     */
    AlertDialog offerDialog = null;

    public AdController(Activity act, boolean enableEnterAd) {
        this.activity = act;
        this.enterAdPending = enableEnterAd;
        this.handler = new MessageHandler(this.activity);
        // The fifteen parts are joined in order 1 to 15 into one key, and only the offer wall unit
        // is initialized, the only unit this class shows.
        MobileCore.init(this.activity, this.keyPart1 + this.keyPart2 + this.keyPart3 + this.keyPart4 + this.keyPart5 + this.keyPart6 + this.keyPart7 + this.keyPart8 + this.keyPart9 + this.keyPart10 + this.keyPart11 + this.keyPart12 + this.keyPart13 + this.keyPart14 + this.keyPart15, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.OFFERWALL);
        c.a(AdConfig.debug);
        c.c(this.activity);
        // The listener gets data or null; with data it sets the update flag that showEnterAd
        // needs, then reloads the apps from the string c.b returns for fea_apps_v2.
        c.a(new com.a.a.a.a_2() {
            public final void a(JSONObject data) {
                if (data != null) {
                    // Must be set before loadApps sends 103, or showEnterAd finds the flag false
                    // and skips the ad.
                    AppUtils.setBooleanPref(AdController.this.activity, "umeng_updated", true);
                    if (AdConfig.debug) {
                        Log.v("AD", "receive data = " + data);
                    }
                    String configData = c.b(AdController.this.activity, "fea_apps_v2");
                    if (configData != null && !configData.equals("")) {
                        AdAppsManager.getInstance().loadApps(AdController.this.activity, configData, AdController.this.handler);
                    }
                } else if (AdConfig.debug) {
                    Log.v("AD", "receive null ");
                }
            }
        });
        // Loads at start on a background thread, since loadApps may download images; the listener
        // can load too, and loadApps is synchronized so the two loads run one at a time.
        new Thread(new Runnable() {
            public final void run() {
                String configData = c.b(AdController.this.activity, "fea_apps_v2");
                if (configData != null && !configData.equals("")) {
                    AdAppsManager.getInstance().loadApps(AdController.this.activity, configData, AdController.this.handler);
                }
            }
        }).start();
    }

    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * A null callback means nothing happens when the wall closes; failures are only printed.
     */
    private void showOfferWall() {
        try {
            MobileCore.showOfferWall(this.activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the next exit message run the exit flow again instead of finishing at once.
     */
    public final void resetExitFlag() {
        this.exitRequested = false;
    }

    /**
     * Removes every pending code the handler handles, plus 6 and 7, so queued ads do not show
     * after this call.
     */
    public final void cancelMessages() {
        for (int msg : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 101, 102, 103}) {
            this.handler.removeMessages(msg);
        }
    }

    /**
     * Falls back to mcore like case 1; a value without mcore shows nothing.
     */
    final void showInterstitial() {
        String adInterstitial = c.b(this.activity, "ad_interstitial_v2");
        if (adInterstitial == null || adInterstitial.equals("") || adInterstitial.equals(";") || adInterstitial.equals("\uff1b")) {
            adInterstitial = "mcore";
        }
        if (adInterstitial.contains("mcore")) {
            showOfferWall();
        }
    }

    private synchronized void showEnterAd() {
        String adEnter = c.b(this.activity, "ad_enter_v2");
        boolean isAlreadyUpdated = AppUtils.getBooleanPref(this.activity, "umeng_updated", false);
        // A finished load, a set update flag and a pending enter ad must all hold; the pending
        // flag is cleared even when offline, so an offline start uses up the enter ad.
        if (AdAppsManager.loaded && isAlreadyUpdated && this.enterAdPending) {
            this.enterAdPending = false;
            if (AppUtils.isNetworkConnected(this.activity)) {
                if (adEnter == null || adEnter.equals("") || adEnter.equals(";") || adEnter.equals("\uff1b")) {
                    adEnter = "mcore";
                }
                // mcore and a myad option can both apply: e.g. "mcore,myad_dialog" shows the offer
                // wall and also queues message 101.
                if (adEnter.contains("mcore")) {
                    showOfferWall();
                }
                // myad_dialog is checked first, so it wins when both myad options appear.
                if (adEnter.contains("myad_dialog")) {
                    this.handler.sendEmptyMessage(101);
                } else if (adEnter.contains("myad_wall")) {
                    this.handler.sendEmptyMessage(102);
                }
            }
        }
    }

    /**
     * The moreapp value picks the target: a name starting with com. opens its store page, or the
     * generic list if that app is installed; empty or default opens the generic list; any other
     * value goes to moreAppsBy.
     */
    public final void showMoreApp() {
        String packageName = c.b(this.activity, "moreapp");
        if (packageName == null || packageName.equals("")) {
            packageName = "default";
        }
        if (packageName.startsWith("com.")) {
            if (AppUtils.isPackageInstalled(this.activity, packageName)) {
                AppUtils.moreApps(this.activity);
            } else {
                AppUtils.openMarketDetails(this.activity, packageName);
            }
        } else if (packageName.equals("default")) {
            AppUtils.moreApps(this.activity);
        } else {
            AppUtils.moreAppsBy(this.activity, packageName);
        }
    }
}
