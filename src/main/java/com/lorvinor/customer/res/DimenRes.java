package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's dimensions under the names the "one" UI reads them by, each taken from R.dimen.
 */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int dk_margin_13 = R.dimen.dk_margin_13;

    public static final int dk_margin_4 = R.dimen.dk_margin_4;
}
