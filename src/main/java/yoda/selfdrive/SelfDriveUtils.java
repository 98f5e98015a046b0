package yoda.selfdrive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Helpers of the self-drive screens.
 */
public final class SelfDriveUtils {

    private SelfDriveUtils() {
    }

    /**
     * Opens turn-by-turn directions from the current position to the car in the device's maps
     * app; nothing happens when no app can show them.
     */
    public static void openNavigation(Activity activity, double fromLat, double fromLng, double toLat, double toLng) {
        Uri uri = Uri.parse(String.format(Locale.US,
                "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%f,%f&travelmode=driving",
                fromLat, fromLng, toLat, toLng));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** A picked time (epoch milliseconds) as the page and the server take it: whole epoch seconds. */
    public static long normalizeTime(long timeInMillis) {
        return timeInMillis / 1000L;
    }

    /** A time in epoch milliseconds as whole epoch seconds (the self-drive pages' unit). */
    public static long toSeconds(long timeInMillis) {
        return timeInMillis / 1000L;
    }

    /**
     * The picker bounds (epoch milliseconds) of a booking window counted from now; without a
     * config (or with its values unset) the SelfDriveConstants defaults apply.
     */
    public static DateTimePickerValues getDateTime(yoda.selfdrive.config.IntervalConfig config) {
        long now = System.currentTimeMillis();
        long minStartInterval = config != null && config.minStartInterval > 0 ? config.minStartInterval
                : SelfDriveConstants.DEFAULT_MIN_START_INTERVAL;
        long maxStartInterval = config != null && config.maxStartInterval > 0 ? config.maxStartInterval
                : SelfDriveConstants.DEFAULT_MAX_START_INTERVAL;
        long minDuration = config != null && config.minDuration > 0 ? config.minDuration
                : SelfDriveConstants.DEFAULT_MIN_DURATION;
        long maxDuration = config != null && config.maxDuration > 0 ? config.maxDuration
                : SelfDriveConstants.DEFAULT_MAX_BOOKING_DURATION;
        DateTimePickerValues values = new DateTimePickerValues();
        values.minStartTime = now + minStartInterval;
        values.maxStartTime = now + maxStartInterval;
        values.minEndTime = values.minStartTime + minDuration;
        values.maxEndTime = values.maxStartTime + maxDuration;
        values.minStartInterval = minStartInterval;
        return values;
    }

    /** The picker's selection type of the page's "current_selection_type" ("start" or "end"). */
    public static int getSelectionType(String type) {
        return "end".equalsIgnoreCase(type) ? SelfDriveConstants.SELECTION_END : SelfDriveConstants.SELECTION_START;
    }
}
