/*
 * Shared constants: two rounded offsets, a cubic-Bezier interpolator, allowed code and country
 * lists, and back-press receiver and extra key names.
 */
package com.lorvinor.customer.utils;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Constants {
    /**
     * Math.round returns a long that is widened to double, so OFFSET_X is 1344.0 and OFFSET_Y is
     * 7756.0.
     */
    public static final double  OFFSET_X = Math.round(1343.5107);
    public static final double  OFFSET_Y = Math.round(7756.46793);
    public static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = PathInterpolatorCompat.create(0.25f, 1.0f, 0.25f, 1.0f);
    /**
     * Any add, remove or set on this list throws.
     */
    public static final List<Integer> ALLOWED_CODES = Collections.unmodifiableList(Arrays.asList(6, 7, 8, 9));
    public static final List<String> SUPPORTED_COUNTRIES = Arrays.asList("IN");

    //Back Pressed Values
    public static String BACK_PRESSED_RECEIVER_NAME = "BackPressedReceiver";
    public static String KEY_CODE_EXTRA = "KEY_CODE";
}
