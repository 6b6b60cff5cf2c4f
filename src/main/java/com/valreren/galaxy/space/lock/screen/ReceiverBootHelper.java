/*
 * Starts ServiceKeyguard with the "start_lock" extra for each broadcast it receives, so the
 * service shows the lock when the call state and setting allow.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBootHelper extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ServiceKeyguard.class);
        service.putExtra("start_lock", true);
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(service);
    }
}
