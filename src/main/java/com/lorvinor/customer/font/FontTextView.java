package com.lorvinor.customer.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvinor.customer.Res;

/**
 * Custom textview which sets font after inflating layout
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads index 1 of the FontTextView styleable and uses it as the font name to look up in
     * FontLoader. The shorter constructors pass null attrs and a 0 default style down to this one.
     */
    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                Res.ResourceStyleables.FontTextView, 0, 0);
        try {
            // With no value at index 1, the typeface from the base style stays in place.
            if (typedArray.hasValue(1)) {
                setTypeface(FontLoader.getTypeface(context, typedArray.getString(1)));
            }
        } finally {
            // Recycling in finally releases the TypedArray even when FontLoader throws.
            typedArray.recycle();
        }
    }
}
