/*
 * Holds layout-resource constants: each field is set from the R.layout entry of the same name when
 * the class is initialised, and the fields are kept in ASCII order of name.
 */
package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's layouts under the names the "one" UI reads them by, each taken from R.layout.
 */
public final class LayoutRes {

    /**
     * Private, so no instance is ever made; the class only groups constants.
     */
    private LayoutRes() {
    }

    public static final int one_booking_drop_address_bar = R.layout.one_booking_drop_address_bar;

    public static final int one_booking_ride_mode = R.layout.one_booking_ride_mode;

    public static final int one_failure_black_retry_card = R.layout.one_failure_black_retry_card;

    public static final int one_loader_button = R.layout.one_loader_button;

    public static final int one_location_search_bar = R.layout.one_location_search_bar;

    public static final int one_location_way_points_address_bar = R.layout.one_location_way_points_address_bar;

    public static final int one_merchandise_amenities_card = R.layout.one_merchandise_amenities_card;
}
