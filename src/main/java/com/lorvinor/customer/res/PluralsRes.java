package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's plurals under the names the "one" UI reads them by, each taken from R.plurals.
 */
public final class PluralsRes {

    private PluralsRes() {
    }

    public static final int booking_panel_coupons_text = R.plurals.booking_panel_coupons_text;
}
