/*
 * Contract the host app supplies through the push manager for action icons and click intents,
 * dismissal and content intents, and event tracking; templates skip these steps or fall back when
 * no handler is registered.
 */
package com.lorvinor.connect.push.interfaces;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.connect.push.template.NotificationAction;

import java.util.Map;

public interface PushActionHandler {

    boolean isActionSupported(String actionType);

    int getIconResId(String actionType);

    PendingIntent createClickIntent(NotificationAction action);

    PendingIntent createPendingIntent(Context context, String requestId, String bookingId, String data);

    Intent createIntent(Context context, String deeplink, String data);

    void trackEvent(Context ctx, String event, Map<String, String> pushRx);
}
