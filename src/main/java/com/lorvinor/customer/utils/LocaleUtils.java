package com.lorvinor.customer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/**
 * Locales of the device: the keyboard's and the system's.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The locale tag of the current keyboard subtype, or null when there is no context, no input
     * method service or no current subtype.
     */
    public static String getInputLocale(Context context) {
        if (context == null) {
            return null;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return null;
        }
        InputMethodSubtype subtype = manager.getCurrentInputMethodSubtype();
        return subtype != null ? subtype.getLanguageTag() : null;
    }

    /**
     * The language of the system's first locale, e.g. "en".
     */
    public static String getOsLanguage() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        return locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage();
    }
}
