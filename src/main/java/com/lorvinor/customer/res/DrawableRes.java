package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's drawables under the names the "one" UI reads them by, each taken from R.drawable.
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int bg_white_gradient = R.drawable.bg_white_gradient;

    public static final int icr_setup_payment = R.drawable.icr_setup_payment;

    public static final int one_bg_main_action_button_rect = R.drawable.one_bg_main_action_button_rect;

    public static final int one_icr_search = R.drawable.one_icr_search;
}
