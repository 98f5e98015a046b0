/*
 * Handles a tap on a push notification or one of its buttons, reading the extras that
 * PushActionImpl writes. A "dismiss" action only reports the dismissal. Any other action reports
 * an open, cancels the notification when auto-cancel was set, then builds the target intent
 * through ActionFactory and starts it.
 */
package com.lorvinor.customer.connect.push;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.app.OLog;

public class ConnectNotificationActionReceiver {
    private static final String TAG = ConnectNotificationActionReceiver.class.getSimpleName();

    private void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    public void handleAction(Context context, Intent intent) {

        boolean autoCancel = intent.getBooleanExtra("is_auto_cancel", false);
        // A missing id defaults to 0, and with auto-cancel set that cancels notification 0.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String actionName = intent.getStringExtra("text");
        String actionArg = intent.getStringExtra("data");
        String requestId = intent.getStringExtra("requestId");

        if ("dismiss".equals(actionName)) {
            // For a dismissal, the push id travels in the booking_id extra.
            String pushId = intent.getStringExtra("booking_id");
            ConnectPushManager.getInstance().trackDismissed(requestId, pushId);
        } else {
            ConnectPushManager.getInstance().trackOpened(requestId);

            if (autoCancel) {
                cancelNotification(context, notificationId);
            }

            PackageManager manager = context.getPackageManager();
            Intent mIntent = ActionFactory.createIntent(actionName, actionArg, context);
            if ("call".equalsIgnoreCase(actionName)) {
                // Dial intents are started without a resolve check.
                try {
                    // With no resolve check, a missing dialer surfaces as
                    // ActivityNotFoundException and is only logged.
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    OLog.log(TAG, "No Intent available to handle action");
                }
            } else if (mIntent.resolveActivity(manager) != null) {
                context.startActivity(mIntent);
            } else {
                OLog.log(TAG, "No Intent available to handle action");
            }
        }
    }
}
