/*
 * Logs each broadcast that has an action and passes it to the Localytics PushReceiver only when
 * its extras hold an "ll" key. Intents with no action are dropped before logging.
 */
package com.lorvinor.customer.app;

import android.content.Context;
import android.content.Intent;

import com.localytics.android.PushReceiver;

public class GCMBroadcastReceiver extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (null == intent) return;
        String action = intent.getAction();
        if (null == action) return;
        OLog.logFormatted("Broadcast received at " + System.currentTimeMillis() + ". Action - " + action,
                new Object[0]);
        // Only Localytics pushes carry the "ll" extra
        if (intent.getExtras() == null
                || intent.getExtras().isEmpty() || !intent.getExtras().containsKey("ll")) {
            return;
        }
        // A fresh PushReceiver handles each qualifying broadcast with the same context and intent.
        new PushReceiver().onReceive(ctx, intent);
    }
}
