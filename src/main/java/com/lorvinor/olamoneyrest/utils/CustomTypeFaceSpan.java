/*
 * Applies one fixed Typeface to text for both drawing and measuring, and fakes bold or italic when
 * the paint's earlier style had them but the new typeface lacks them.
 */
package com.lorvinor.olamoneyrest.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypeFaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    private static void applyFontStyle(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }
        // Style bits present in the old style but missing from tf; e.g. old BOLD_ITALIC (3) with
        // tf BOLD (1) gives need 2, so only the italic skew is faked.
        int need = (~tf.getStyle()) & oldStyle;
        if ((need & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((need & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    public CustomTypeFaceSpan(String family, Typeface tFace) {
        super(family);
        this.typeface = tFace;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyFontStyle(ds, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyFontStyle(paint, this.typeface);
    }
}
