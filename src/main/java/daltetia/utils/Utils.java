package daltetia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import yoda.utils.ObjectsUtils;

/**
 * The null and emptiness checks of {@link ObjectsUtils}, with the unit, color and number checks
 * the daltetia views use.
 */
public final class Utils extends ObjectsUtils {

    private Utils() {
    }

    /**
     * Dips to whole pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPixels(context, dp));
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static float toPixels(Context context, float dp) {
        return dpToPixels(context, dp);
    }

    public static float toPixels(Context context, int dp) {
        return dpToPixels(context, (float) dp);
    }

    /**
     * Null, empty and whitespace-only texts are not defined.
     */
    public static boolean isNotDefined(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * True for a color that Color.parseColor accepts, such as "#FF0000" or "red".
     */
    public static boolean isValidColor(String color) {
        if (color == null || color.isEmpty()) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isValidDouble(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidInteger(String text) {
        if (text == null) {
            return false;
        }
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
