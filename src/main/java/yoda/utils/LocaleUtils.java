package yoda.utils;

import java.util.Locale;

/**
 * Reads the device locale.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The region of the default locale, for example "GB"; empty when the locale has none.
     */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
