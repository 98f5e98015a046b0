/*
 * Draws its text in up to two passes on top of each other: first with a drop shadow in plain text
 * color, then again filled with a diagonal gradient that runs edge, mid, edge color. The three
 * colors start from color resources, and the constructors override them from styled attributes. A
 * color of -1 turns off the pass that uses it, and when both are off the text draws once without
 * effects.
 */
package com.lorvinor.customer.ui.widgets.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

public class GradientTextView extends AppCompatTextView {

    private int edgeColor;
    private int shadowColor;
    private int midColor;


    /**
     * Resource colors are loaded first so that each getColor call can use them as its fallback.
     * The one-argument constructor passes null attrs, so only theme values or these defaults
     * apply.
     */
    private void readAttributes(AttributeSet attrs) {
        midColor = ContextCompat.getColor(getContext(), R.color.select_card_text_start);
        edgeColor = ContextCompat.getColor(getContext(), R.color.select_card_text_mid);
        shadowColor = ContextCompat.getColor(getContext(), R.color.black_50);
        TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.GradientTextView);
        try {
            // Absent attributes keep the resource colors above; opaque white is also -1.
            shadowColor = array.getColor(1, shadowColor);
            midColor = array.getColor(2, midColor);
            edgeColor = array.getColor(0, edgeColor);
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowColor != -1) {
            getPaint().setShadowLayer(1, 1, 4, shadowColor);
            // The shader is cleared so that a gradient left from an earlier frame does not fill
            // this shadow pass.
            getPaint().setShader(null);
            super.onDraw(canvas);
        }
        if (midColor != -1 && edgeColor != -1) {
            // The shadow is cleared so that the gradient pass, drawn over the shadow pass, adds no
            // second shadow.
            getPaint().clearShadowLayer();
            // For a 200x50 view the gradient runs from (0,0) to (200,50), with the mid color at
            // (100,25) and the edge color at both ends; MIRROR reflects it past those points.
            LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                    new int[]{edgeColor, midColor, edgeColor}, new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.MIRROR);
            getPaint().setShader(gradient);
            super.onDraw(canvas);
        } else if (shadowColor == -1) {
            super.onDraw(canvas);
        }
    }

    public GradientTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }
}
