/*
 * Image template that adds two more text lines, read from "tx4" and "tx5", and shows the expanded
 * container and divider that the parent hides.
 */
package com.lorvinor.connect.push.template;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.lorvinor.connect.ConnectIds;
import com.lorvinor.connect.LayoutIds;
import com.lorvinor.connect.push.interfaces.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ExtendedImageTemplate extends ImageTemplate {

    /**
     * Assigned by parseExtras, which the parent constructor calls before this class's constructor
     * body; these fields have no initializers, so they keep those values.
     */
    String text4;
    String text5;

    public ExtendedImageTemplate(Map<String, String> extras, Context context, WeakReference<NotificationListener> listener) {
        super(extras, context, listener);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.extendedImageLayoutId;
    }

    @Override
    protected void parseExtras(Map<String, String> extras) {
        super.parseExtras(extras);
        text4 = extras.get("tx4");
        text5 = extras.get("tx5");
    }

    @Override
    protected void fillRemoteViews(Notification notification) {
        super.fillRemoteViews(notification);
        // Uses the expanded view the parent attached, which exists only when a content bitmap was
        // loaded.
        RemoteViews views = notification.bigContentView;
        views.setTextViewText(ConnectIds.text4Id, text4);
        views.setTextViewText(ConnectIds.text5Id, text5);
        views.setViewVisibility(ConnectIds.expandedContainerId, View.VISIBLE);
        views.setViewVisibility(ConnectIds.expandedDividerId, View.VISIBLE);
    }
}
