package com.lorvinor.customer.utils;

import android.os.Build;
import android.widget.TextView;

/**
 * Calls that differ by platform version.
 */
public final class SDKVersionUtils {

    private SDKVersionUtils() {
    }

    /**
     * Sets the start, top, end and bottom drawables (resource ids, 0 for none) at their intrinsic
     * bounds. From JELLY_BEAN_MR1 start and end follow the layout direction; before it they are
     * left and right.
     */
    public static void setRelativeDrawables(TextView view, int start, int top, int end, int bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    /**
     * The same as setRelativeDrawables, under the name the outstation screen calls.
     */
    public static void setCompoundDrawables(TextView view, int start, int top, int end, int bottom) {
        setRelativeDrawables(view, start, top, end, bottom);
    }
}
