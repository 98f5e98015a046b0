package com.syrolin.playsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageButton;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formatting and checks the media screens share: durations, image links and values read from the media
 * server's answers.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * A duration in milliseconds as the players show it: "m:ss", or "h:mm:ss" from one hour up.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, TimeUnit.MILLISECONDS.toSeconds(millis));
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    /** Whole hours in a number of seconds. */
    public static String getHours(long seconds) {
        return String.valueOf(TimeUnit.SECONDS.toHours(seconds));
    }

    /** The minutes past the whole hours in a number of seconds. */
    public static String getMinutes(long seconds) {
        return String.valueOf(TimeUnit.SECONDS.toMinutes(seconds) % 60);
    }

    /**
     * False for null, empty and blank values and for the text "null" that String.valueOf gives a missing
     * object.
     */
    public static boolean isValid(String value) {
        return !TextUtils.isEmpty(value) && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    /** An image link the loader can fetch: trimmed, scheme-relative links made http, spaces escaped. */
    public static String getImageUrl(String url) {
        return normalizeUrl(url);
    }

    public static String normalizeUrl(String url) {
        if (!isValid(url)) {
            return "";
        }
        String link = url.trim().replace(" ", "%20");
        if (link.startsWith("//")) {
            link = "http:" + link;
        }
        return link;
    }

    /** Enables or disables a player button, showing its icon dimmed while disabled. */
    public static void setButtonState(Context context, boolean enabled, ImageButton button, int drawableRes) {
        if (button == null) {
            return;
        }
        button.setImageResource(drawableRes);
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0F : 0.4F);
    }
}
