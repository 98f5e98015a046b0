package com.syrolin.playsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text of the player screens: links the loader and player can open, and the clock of the header.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String formatUrl(String url) {
        return MediaUtils.normalizeUrl(url);
    }

    public static String getCurrentTimeText() {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date());
    }
}
