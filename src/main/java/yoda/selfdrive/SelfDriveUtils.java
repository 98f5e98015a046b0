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

    /** The picker's selection type of the page's "current_selection_type" ("start" or "end"). */
    public static int getSelectionType(String type) {
        return "end".equalsIgnoreCase(type) ? SelfDriveConstants.SELECTION_END : SelfDriveConstants.SELECTION_START;
    }
}
