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
}
