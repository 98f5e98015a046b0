package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's colours under the names the "one" UI reads them by, each taken from R.color.
 */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int dk_red = R.color.dk_red;

    public static final int dk_white = R.color.dk_white;
}
