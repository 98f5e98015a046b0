/*
 * Groups the integer action codes that int values marked with this annotation are meant to take.
 */
package com.lorvinor.olamoneyrest.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention drops the annotation at compile time, so it serves only source-level checks and
 * is absent at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OlaMoneyAction {

    /**
     * Codes run from 0 to 25 with no gaps or repeats, so a new action needs its own unused value.
     */
    int PROFILE_UPDATE = 0;
    int SHOW_OM_SELF_SERVE = 1;
    int UPDATE_PROFILE_DETAILS = 2;
    int VERIFY_RECHARGE_CODE = 3;
    int IS_SIGNED_UP_IN_INDIA = 4;
    int GET_NAME = 5;
    int GET_MOBILE = 6;
    int IS_NUMBER_VERIFIED = 7;
    int OLA_PAY_REQUEST = 8;
    int LAUNCH_RATING_SCREEN = 9;
    int LAUNCH_ACCOUNT_SCREEN = 10;
    int LAUNCH_WITHDRAW_SCREEN = 11;
    int GET_BANK_ACTIVITY_CLASS = 12;
    int SET_PROFILE_DETAIL = 13;
    int FINALISE_LOGOUT = 14;
    int GET_EMAIL = 15;
    int LAUNCH_PROFILE_SCREEN = 16;
    int LAUNCH_BENEFICIARY_SCREEN = 17;
    int LAUNCH_PAYMENT_LIMIT_SCREEN = 18;
    int INITILISE_CLEVERTAP = 19;
    int GET_SESSION_ID = 20;
    int OPEN_MY_RIDE_PAGE = 21;
    int SEND_USER_DATA_BRANCH = 22;
    int SEND_CUSTOM_BRANCH_DATA = 23;
    int SEND_BRANCH_LIFECYCLE_DATA = 24;
    int RESET_DEVICE_LOCK = 25;

}
