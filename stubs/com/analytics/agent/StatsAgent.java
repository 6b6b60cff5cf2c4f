// Stand-in for the analytics SDK: events and sessions are only logged.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public final class StatsAgent {

    private static final String TAG = "StatsAgent";

    private StatsAgent() {
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause");
    }
}
