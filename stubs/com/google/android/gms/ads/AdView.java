// Stand-in for the ad service's banner view: no ad network is reachable here, so the banner is a
// plain grey strip of a banner's height, and loadAd reports a loaded ad at once to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";
    private static final int BANNER_HEIGHT_DP = 50;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
        Log.i(TAG, "ad unit " + adUnitId);
    }

    public void setAdSize(AdSize size) {
        Log.i(TAG, "ad size " + size);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This tells the listener at once, within this call; the real banner reports a load
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd");
        if (listener != null) {
            listener.a();
        }
    }

    /** destroy */
    public void a() {
        Log.i(TAG, "destroy");
    }

    /** pause */
    public void b() {
        Log.i(TAG, "pause");
    }

    /** resume */
    public void c() {
        Log.i(TAG, "resume");
    }
}
