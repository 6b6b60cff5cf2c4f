// Stand-in for the ad service's full-screen ad: loadAd reports a loaded ad at once to the listener
// set at that time, and showing it only logs, as no ad network is reachable here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        Log.i(TAG, "ad unit " + adUnitId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This calls the listener at once, whereas the real load finishes later.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd");
        if (listener != null) {
            listener.a();
        }
    }

    /** show */
    public void a() {
        Log.i(TAG, "show");
    }
}
