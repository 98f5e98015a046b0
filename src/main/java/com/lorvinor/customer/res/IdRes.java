/*
 * Holds view-id constants for lookup: every field is a public static final int set from the R.id
 * entry of the same name when the class is initialised, and the class has no methods or other
 * state.
 */
package com.lorvinor.customer.res;

import com.lorvinor.customer.R;

/**
 * The app's view ids under the names the "one" UI reads them by, each taken from R.id.
 */
public final class IdRes {

    /**
     * The private constructor leaves the class as a holder of constants only; nothing creates an
     * instance.
     */
    private IdRes() {
    }

    /**
     * Fields are kept in ASCII order of name, so pick_drop_layout comes before pickup because the
     * underscore sorts before letters; a new id goes in by its name.
     */
    public static final int add_home_add_work = R.id.add_home_add_work;

    public static final int add_home_text = R.id.add_home_text;

    public static final int add_work_text = R.id.add_work_text;

    public static final int btn_book = R.id.btn_book;

    /**
     * Generic ids such as button, click, container and title are single app-wide values, so each
     * one finds a view with that id in whatever layout it is looked up against.
     */
    public static final int button = R.id.button;

    public static final int click = R.id.click;

    public static final int container = R.id.container;

    public static final int drop = R.id.drop;

    public static final int drop_address_recycler_view = R.id.drop_address_recycler_view;

    public static final int drop_bar = R.id.drop_bar;

    public static final int drop_container = R.id.drop_container;

    public static final int drop_stop_recycler_view = R.id.drop_stop_recycler_view;

    public static final int empty_view = R.id.empty_view;

    public static final int et_pickup = R.id.et_pickup;

    public static final int feature_icons = R.id.feature_icons;

    public static final int frequent_list = R.id.frequent_list;

    public static final int img_low_balance = R.id.img_low_balance;

    public static final int img_payment = R.id.img_payment;

    public static final int img_pickup_connector = R.id.img_pickup_connector;

    public static final int img_ride_now = R.id.img_ride_now;

    public static final int offline = R.id.offline;

    public static final int pick_drop_layout = R.id.pick_drop_layout;

    public static final int pickup = R.id.pickup;

    public static final int progress_loader = R.id.progress_loader;

    public static final int rental = R.id.rental;

    public static final int review_booking_btn = R.id.review_booking_btn;

    public static final int stops_count = R.id.stops_count;

    public static final int title = R.id.title;

    public static final int tv_drop = R.id.tv_drop;

    public static final int tv_payment = R.id.tv_payment;

    public static final int tv_ride_day = R.id.tv_ride_day;

    public static final int tv_ride_time = R.id.tv_ride_time;

    public static final int view_payment_click = R.id.view_payment_click;

    public static final int wayPoints = R.id.wayPoints;
}
