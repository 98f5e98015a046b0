/*
 * Adds nothing to the base notification; its constructor only marks the template as shown after
 * the parent has processed the extras.
 */
package com.lorvinor.connect.push.template;

import android.content.Context;

import com.lorvinor.connect.push.interfaces.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SimpleTemplate extends NotificationTemplate {

    public SimpleTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
        shown = true;
    }
}
