/*
 * Push template that is never displayed: it marks itself shown at construction. When a push action
 * handler is registered, it reports the extras to that handler as a tracking event under the fixed
 * name "t8".
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.push.interfaces.NotificationListener;
import com.lorvinor.connect.push.interfaces.PushActionHandler;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EventTrackingTemplate extends NotificationTemplate {

    public EventTrackingTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
        shown = true;
        PushActionHandler actionHandler = ConnectPushManager.getInstance().getPushListener();
        if (actionHandler != null) {
            actionHandler.trackEvent(context, "t8", extras);
        }
    }
}
