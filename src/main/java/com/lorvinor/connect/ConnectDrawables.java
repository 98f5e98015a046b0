package com.lorvinor.connect;

import com.lorvinor.customer.R;

/**
 * Drawable resource ids used by this module.
 */
public final class ConnectDrawables {
    public static final int smallIcon = R.drawable.connect_small_icon;

    private ConnectDrawables() {
    }
}
