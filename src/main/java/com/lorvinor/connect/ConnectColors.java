package com.lorvinor.connect;

import com.lorvinor.customer.R;

/**
 * Color resource ids used by this module.
 */
public final class ConnectColors {
    public static final int notificationColor = R.color.connect_notification_color;

    private ConnectColors() {
    }
}
