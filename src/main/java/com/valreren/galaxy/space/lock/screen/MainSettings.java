/*
 * Entry screen. It loads a banner ad into the adviewll container, starts ServiceKeyguard, and
 * routes button clicks to preview, settings, promotion messages or store pages. A preview starts
 * the service with "start_preview". The exit/rate offer dialog then appears either after a
 * two-second delay or on the next onResume, whichever comes first. previewStarted makes the first
 * of the two clear the flag, so the dialog shows at most once per preview click.
 */
package com.valreren.galaxy.space.lock.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valreren.utils.AdAppsManager;
import com.valreren.utils.AdController;
import com.valreren.utils.AppUtils;
import com.valreren.utils.ImageDownloader;

public class MainSettings extends Activity {
    public static String developerName = "SampleDev";
    public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    public static String packageName = "com.sampledev.galaxy.space.lock.screen";
    private AdView adView;
    Handler handler = new Handler();

    private AdController promoHelper;
    private boolean previewStarted = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_enter);
        AppUtils.initAppInfo(this);

        // Messages 0, 2 and 3 sent to this helper's handler are interpreted inside AdController.
        promoHelper = new AdController(this,true);
        promoHelper.getHandler().sendEmptyMessage(0);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adviewll);

        adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.g);
        adLayout.addView(adView);
        // The ad container becomes visible only from this listener override.
        adView.setAdListener(new AdListener() {
            public final void a() {
                super.a();
                adLayout.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);
        // Sent with neither "start_lock" nor "start_preview", this start only makes sure the
        // service is running and its screen receivers are registered. It does not show the lock.
        Intent service = new Intent(this, ServiceKeyguard.class);
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(service);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.btn_preview:
                Intent preview = new Intent(this, ServiceKeyguard.class);
                preview.putExtra("start_preview", true);
                preview.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(preview);
                previewStarted = true;
                // Runs after 2000 ms unless onResume has already shown the dialog and cleared
                // previewStarted.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (previewStarted) AppUtils.showExitRateOfferDialog(MainSettings.this);
                        previewStarted = false;
                    }
                }, 2000L);
                break;
            case R.id.btn_settings:
                Intent settings = new Intent();
                // Opens the LockSettings activity.
                settings.setClass(MainSettings.this, LockSettings.class);
                startActivity(settings);
                break;
            case R.id.btn_great_apps:
                promoHelper.getHandler().sendEmptyMessage(2);
                break;
            case R.id.btn_syne_apps:
                promoHelper.showMoreApp();
                break;

            case R.id.app_remote:
                AppUtils.openMarketDetails(this, "com.sampledev.remotecontrol");
                break;
            case R.id.app_firefly:
                AppUtils.openMarketDetails(this, "com.sampledev.firefly.lock.screen");
                break;
            case R.id.app_ios8:
                AppUtils.openMarketDetails(this, "com.sampledev.ios8.lockscreen");
                break;
        }
    }

    /**
     * When online, back is handed to the promotion helper instead of finishing. Offline, the
     * default back handling closes the activity.
     */
    public void onBackPressed() {
        if (AppUtils.isNetworkConnected(this)) {
            promoHelper.getHandler().sendEmptyMessage(3);
        } else {
            super.onBackPressed();
        }
    }

    protected void onPause() {
        adView.b();
        super.onPause();
        com.a.a.c.a(this);
    }

    protected void onResume() {
        super.onResume();
        adView.c();
        promoHelper.resetExitFlag();
        com.a.a.c.b(this);

        // Second path to the preview follow-up dialog. Clearing the flag stops the delayed
        // runnable from showing it again.
        if (previewStarted) {
            AppUtils.showExitRateOfferDialog(this);
            previewStarted = false;
        }
    }

    protected void onDestroy() {
        adView.a();
        promoHelper.cancelMessages();
        // Drops any pending preview runnable so it cannot fire after destroy.
        handler.removeCallbacksAndMessages(null);
        ImageDownloader.shutdownClient();
        AdAppsManager.reset();
        super.onDestroy();
    }
}
