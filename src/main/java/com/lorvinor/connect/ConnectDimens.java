package com.lorvinor.connect;

import com.lorvinor.customer.R;

/**
 * Dimen resource ids used by this module.
 */
public final class ConnectDimens {
    public static final int bigPictureSize = R.dimen.connect_big_picture_size;

    private ConnectDimens() {
    }
}
