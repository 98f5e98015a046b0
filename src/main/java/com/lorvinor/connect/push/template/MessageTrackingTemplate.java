/*
 * Template that is never displayed: it marks itself shown at construction. If a push action
 * handler is registered, it reports a tracking event named by the "message" extra, passing along
 * all extras.
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.push.interfaces.PushActionHandler;
import com.lorvinor.connect.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Notification template for handling messages tracking.
 */
class MessageTrackingTemplate extends NotificationTemplate {

    public MessageTrackingTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
        shown = true;
        PushActionHandler actionHandler = ConnectPushManager.getInstance().getPushListener();
        if (actionHandler != null) {
            String message = extras.get("message");
            // A missing or empty message skips tracking entirely, because there is no event name
            // to report.
            if (Utils.isStringNotEmpty(message)) {
                actionHandler.trackEvent(context, message, extras);
            }
        }
    }
}
