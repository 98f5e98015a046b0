/*
 * Paints a half-transparent white wash over the image while the overlay flag is on. setShowOverlay
 * changes the flag and asks for a redraw, and onDraw paints the wash after the image so that it
 * lies on top.
 */
package com.lorvinor.customer.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that can be dimmed by a translucent overlay (a category without cabs).
 */
public class OverlayImageView extends AppCompatImageView {

    /**
     * An alpha of 128 out of 255 is about half opacity, so the image still shows through the
     * white.
     */
    private static final int OVERLAY_COLOR = Color.argb(128, 255, 255, 255);

    private boolean showOverlay;

    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShowOverlay(boolean showOverlay) {
        // Setting the same value again asks for no redraw.
        if (this.showOverlay != showOverlay) {
            this.showOverlay = showOverlay;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image must be drawn first; painting the colour before it would leave the wash hidden
        // underneath.
        super.onDraw(canvas);
        if (showOverlay) {
            canvas.drawColor(OVERLAY_COLOR);
        }
    }
}
