/*
 * Handles taps on actions of a pushed notification, reading the action, payload, request id and
 * notification id from the intent extras. A "dismiss" action is only reported to
 * ConnectPushManager with the request and booking ids. Any other action is reported as opened, may
 * cancel the notification, closes the notification shade and starts the screen that ActionFactory
 * builds for the action and its payload.
 */
package com.lorvinor.customer.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.connect.push.ActionFactory;

public class ConnectNotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean isAutoCancel = intent.getBooleanExtra("is_auto_cancel", false);
        final int notificationId = intent.getIntExtra("notification_id", 0);
        final String actionType = intent.getStringExtra("text");
        final String extra = intent.getStringExtra("data");
        String requestId = intent.getStringExtra("requestId");
        // Dismissal reports the event and nothing else: the notification is not cancelled here and
        // no screen opens.
        if ("dismiss".equals(actionType)) {
            String bookingId = intent.getStringExtra("booking_id");
            ConnectPushManager.getInstance().trackDismissed(requestId, bookingId);
        } else {
            ConnectPushManager.getInstance().trackOpened(requestId);
            // Only notifications flagged as auto-cancel are removed; without the extra the id
            // defaults to 0 and nothing is cancelled.
            if (isAutoCancel)
                cancelNotification(context, notificationId);
            // The close-system-dialogs broadcast collapses the notification shade so that the
            // screen started next is visible.
            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            context.startActivity(ActionFactory.createIntent(actionType, extra, context));
        }
    }

    private void cancelNotification(final Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
