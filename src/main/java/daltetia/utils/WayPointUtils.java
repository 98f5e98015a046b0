package daltetia.utils;

import android.content.Context;

import yoda.utils.ObjectsUtils;

/**
 * The null and emptiness checks of {@link ObjectsUtils}, with the text and size helpers the stop
 * address bars use.
 */
public final class WayPointUtils extends ObjectsUtils {

    private WayPointUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Utils.dpToPx(context, dp);
    }

    /**
     * Null, empty and whitespace-only texts are blank.
     */
    public static boolean isBlankText(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * An address worth showing has some text that is not only whitespace.
     */
    public static boolean isValidAddress(String address) {
        return !isBlankText(address);
    }

    /**
     * Stops can be added to a search launched from a booking flow; the pickup-only screens (low GPS,
     * pickup review) and discovery do not offer them.
     */
    public static boolean isWayPointsEnabled(String launchSource, boolean discoveryEnabled) {
        return !discoveryEnabled && !"low_gps".equalsIgnoreCase(launchSource)
                && !"pickup_review_screen".equalsIgnoreCase(launchSource);
    }

    /**
     * The number of stops as the texts show it.
     */
    public static String toDisplayString(int stops) {
        return String.valueOf(stops);
    }

    /**
     * True when index is the last position of the list (the drop).
     */
    public static boolean isLastIndex(int index, java.util.List<?> list) {
        return list != null && index == list.size() - 1;
    }
}
