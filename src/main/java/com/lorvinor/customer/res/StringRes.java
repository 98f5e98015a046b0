package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's strings under the names the "one" UI reads them by, each taken from R.string.
 */
public final class StringRes {

    private StringRes() {
    }

    public static final int apply_coupon_default_cta = R.string.apply_coupon_default_cta;

    public static final int book = R.string.book;

    public static final int coupon_applied = R.string.coupon_applied;

    public static final int enter_destination_camel = R.string.enter_destination_camel;

    public static final int home = R.string.home;

    public static final int search_destination = R.string.search_destination;

    public static final int setup_rearch = R.string.setup_rearch;

    public static final int work = R.string.work;
}
