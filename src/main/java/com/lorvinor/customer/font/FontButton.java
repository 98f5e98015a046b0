/*
 * Button that looks for a font name at index 1 of the FontTextView styleable when it is
 * constructed and, if one is set, applies the typeface FontLoader returns for it. The two-argument
 * constructor is what layout inflation uses, and all constructors chain into the three-argument
 * one.
 */
package com.lorvinor.customer.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorvinor.customer.Res;

public class FontButton extends Button {

    public FontButton(Context context) {
        this(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Res.ResourceStyleables.FontTextView, 0, 0);
        try {
            // With no value at index 1, the button keeps its default typeface.
            if (typedArray.hasValue(1)) {
                setTypeface(FontLoader.getTypeface(context, typedArray.getString(1)));
            }
        } finally {
            // The array is recycled in finally, so it is released even if loading the font throws.
            typedArray.recycle();
        }
    }
}
