/*
 * Keeps the latest battery status, level and scale from the system battery-changed broadcast and
 * passes status and level to one optional listener. Callers share the single instance from
 * getInstance. No update arrives until register is called with a Context. The registered flag
 * turns repeated register or unregister calls into no-ops.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryMonitor {

    private static BatteryMonitor instance;

    public static synchronized BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    private boolean registered = false;

    /**
     * A value of -1 means no broadcast has arrived yet; the receiver replaces all three with the
     * broadcast extras, and each missing extra becomes 0.
     */
    private int status = -1;
    private int level = -1;
    private int scale = -1;

    private BatteryListener listener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                BatteryMonitor.this.status = status;
                BatteryMonitor.this.level = level;
                BatteryMonitor.this.scale = scale;

                // The listener is read when a broadcast is delivered, so setListener works before
                // or after register, and a null listener stops forwarding. Scale is stored but not
                // passed on.
                if (listener != null) {
                    listener.onBatteryChanged(status, level);
                }
            }
        }
    };

    public void register(Context context) {
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

            context.registerReceiver(receiver, intentFilter);

            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(receiver);

            registered = false;
        }
    }

    public void setListener(BatteryListener cb) {

        listener = cb;
    }

    public interface BatteryListener {

        void onBatteryChanged(int status, int level);
    }
}
