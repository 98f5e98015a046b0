// Stand-in for NotificationConfig of the MoEngage SDK: icons, colour and display switches of the
// SDK's push notifications.
package com.moengage.core.config;

public class NotificationConfig {

    private final int smallIcon;
    private final int largeIcon;
    private final int notificationColor;
    private final boolean isMultipleNotificationInDrawerEnabled;
    private final boolean isBuildingBackStackEnabled;
    private final boolean isLargeIconDisplayEnabled;

    public NotificationConfig(int smallIcon, int largeIcon, int notificationColor,
                              boolean isMultipleNotificationInDrawerEnabled, boolean isBuildingBackStackEnabled,
                              boolean isLargeIconDisplayEnabled) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.notificationColor = notificationColor;
        this.isMultipleNotificationInDrawerEnabled = isMultipleNotificationInDrawerEnabled;
        this.isBuildingBackStackEnabled = isBuildingBackStackEnabled;
        this.isLargeIconDisplayEnabled = isLargeIconDisplayEnabled;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getNotificationColor() {
        return notificationColor;
    }

    public boolean isMultipleNotificationInDrawerEnabled() {
        return isMultipleNotificationInDrawerEnabled;
    }

    public boolean isBuildingBackStackEnabled() {
        return isBuildingBackStackEnabled;
    }

    public boolean isLargeIconDisplayEnabled() {
        return isLargeIconDisplayEnabled;
    }
}
