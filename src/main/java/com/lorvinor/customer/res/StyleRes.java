package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's styles under the names the "one" UI reads them by, each taken from R.style.
 */
public final class StyleRes {

    private StyleRes() {
    }

    public static final int one_body_regular_14_black_86 = R.style.one_body_regular_14_black_86;

    public static final int one_button_medium_16_black = R.style.one_button_medium_16_black;

    public static final int one_clickable_medium_14_blue_big = R.style.one_clickable_medium_14_blue_big;
}
