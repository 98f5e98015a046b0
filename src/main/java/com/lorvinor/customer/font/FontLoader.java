package com.lorvinor.customer.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The typefaces that FontTextView and FontButton name (their fontName attribute): the font file of
 * that name in the app's assets, loaded once and kept. Loading throws if the assets hold no such
 * file.
 */
public final class FontLoader {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private FontLoader() {
    }

    public static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = TYPEFACES.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
            TYPEFACES.put(fontName, typeface);
        }
        return typeface;
    }
}
