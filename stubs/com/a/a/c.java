// Stand-in for the analytics and online-config service: events, pauses and resumes are only
// logged. Online parameters come from a SharedPreferences file of this stand-in's own, which a
// test or a try fills; no network is asked.
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.a.a.a.a_2;

import java.util.Map;

import org.json.JSONObject;

public final class c {

    private static final String TAG = "OnlineConfig";
    /** the file that holds the online parameters */
    public static final String PARAMETERS = "online_config";
    private static a_2 listener;

    private c() {
    }

    /** event */
    public static void a(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    /** pause */
    public static void a(Context context) {
        Log.i(TAG, "pause");
    }

    /** resume */
    public static void b(Context context) {
        Log.i(TAG, "resume");
    }

    /** debug mode */
    public static void a(boolean debug) {
        Log.i(TAG, "debug " + debug);
    }

    /** the listener told of the parameters */
    public static void a(a_2 l) {
        listener = l;
    }

    /** an online parameter; empty when none is stored */
    public static String b(Context context, String key) {
        return parameters(context).getString(key, "");
    }

    /** delivers the parameters to the listener on the main thread, after this call returns */
    public static void c(Context context) {
        final Map<String, ?> stored = parameters(context).getAll();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.a(stored.isEmpty() ? null : new JSONObject(stored));
                }
            }
        });
    }

    private static SharedPreferences parameters(Context context) {
        return context.getSharedPreferences(PARAMETERS, Context.MODE_PRIVATE);
    }
}
