package com.lorvinor.customer.utils;

import android.text.TextUtils;

/** Fare values as the booking events report them. */
public final class FareUtils {

    private FareUtils() {
    }

    /** "yes" when the category has a peak surcharge (its surcharge text), else "no". */
    public static String getPeakFlag(String surchargeText) {
        return TextUtils.isEmpty(surchargeText) ? "no" : "yes";
    }
}
