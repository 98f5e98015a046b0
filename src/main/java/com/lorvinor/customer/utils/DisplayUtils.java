package com.lorvinor.customer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts density-independent pixels to pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Uses the system display metrics, for callers without a context.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Uses the context's display metrics; a null context falls back to the system ones.
     */
    public static float dpToPx(float dp, Context context) {
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }
}
