/*
 * A span that draws and measures text with a fixed Typeface while keeping any bold or italic style
 * the paint had that the new typeface lacks. Both draw and measure go through the same helper, so
 * the width used for layout matches what is drawn.
 */
package com.lorvinor.olamoneyrest.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(String fontName, Typeface typeface) {
        super(fontName);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface newTypeface) {
        int oldStyle;
        Typeface oldTypeface = paint.getTypeface();
        if (oldTypeface == null) {
            oldStyle = 0;
        } else {
            oldStyle = oldTypeface.getStyle();
        }

        // The style bits the old typeface had and the new one lacks. For example, an old
        // BOLD_ITALIC (3) and a new ITALIC (2) give 3 & ~2 = 1, so bold is faked and no skew is
        // added.
        int fakeStyle = oldStyle & ~newTypeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // A skew of -0.25 slants the glyphs to fake italic when the typeface has no italic
            // style.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(newTypeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
