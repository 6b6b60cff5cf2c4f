/*
 * Passes cellular signal-strength changes from the TelephonyManager to one optional callback,
 * through the single instance from getInstance. start subscribes the internal PhoneStateListener
 * once. stop unsubscribes it and also clears the callback, so setListener must be called again
 * after a stop before updates reach anyone. The listening flag turns repeated start or stop calls
 * into no-ops.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalStrengthMonitor {

    private static SignalStrengthMonitor instance;

    public static synchronized SignalStrengthMonitor getInstance() {
        if (instance == null) {
            instance = new SignalStrengthMonitor();
        }
        return instance;
    }

    private TelephonyManager telephonyManager;
    private SignalStrengthCallback listener;
    private boolean listening = false;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The callback is read on each event, and a null callback simply drops the update.
            if (listener != null) {
                listener.onStrengthChanged(signalStrength);
            }
        }
    };

    public void start(Context context) {
        if (!listening) {

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            listening = true;
        }
    }

    public void stop() {
        if (listening) {

            // LISTEN_NONE cancels the subscription made in start, using the same manager stored
            // there.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            listener = null;

            listening = false;
        }
    }

    public void setListener(SignalStrengthCallback cb) {

        listener = cb;
    }

    public interface SignalStrengthCallback {

        void onStrengthChanged(SignalStrength ss);
    }
}
