package com.lorvinor.customer.connect.push;

import android.app.NotificationChannelGroup;

/**
 * Thin wrapper over the NotificationChannelGroup constructor, which needs API 26.
 */
public final class ChannelGroupFactory {
    /**
     * Help client to get the group object
     */
    public static NotificationChannelGroup createGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
