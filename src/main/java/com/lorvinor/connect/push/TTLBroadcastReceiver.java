package com.lorvinor.connect.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the TTL alarm that PushMessageHandler schedules: removes the notification whose id the
 * alarm carries ("nId") once its time to live is over.
 */
public class TTLBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !intent.hasExtra("nId")) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(intent.getIntExtra("nId", 0));
        }
    }
}
