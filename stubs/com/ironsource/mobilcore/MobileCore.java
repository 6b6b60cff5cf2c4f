// Stand-in for the offer-wall SDK: there is no offer wall here, so showOfferWall logs and, given a
// callback, reports at once that the wall was closed.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public final class MobileCore {

    private static final String TAG = "MobileCore";

    public enum LOG_TYPE { PRODUCTION }

    public enum AD_UNITS { OFFERWALL }

    private MobileCore() {
    }

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... units) {
        Log.i(TAG, "init");
    }

    public static void showOfferWall(Activity activity, CallbackResponse callback) {
        Log.i(TAG, "showOfferWall");
        if (callback != null) {
            callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
        }
    }
}
