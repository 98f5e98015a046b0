package com.lorvinor.customer.utils;

import android.widget.TextView;

/**
 * Sets a text view's compound drawables from resource ids (0 for none), each at its intrinsic
 * size.
 */
public final class SDKVersionUtils {

    private SDKVersionUtils() {
    }

    /** Left, top, right and bottom drawables. */
    public static void setCompoundDrawables(TextView textView, int left, int top, int right, int bottom) {
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /** Start, top, end and bottom drawables, which follow the layout direction. */
    public static void setRelativeDrawables(TextView textView, int start, int top, int end, int bottom) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }
}
