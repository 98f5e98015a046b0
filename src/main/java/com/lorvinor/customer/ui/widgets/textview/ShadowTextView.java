/*
 * Adds an outer drop shadow and an inner shadow to a text view's text, each stored as a
 * ShadowConfig and enabled by styled attributes or the setters. onDraw draws the plain text, draws
 * it again with the view's shadow layer, then builds the inner shadow in an offscreen mask bitmap
 * the size of the view and draws that mask over the result. readAttributes switches the view to a
 * software layer. The mask bitmap is reused across draws, replaced on a size change, and released
 * on detach.
 */
package com.lorvinor.customer.ui.widgets.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.Styleables;

public class ShadowTextView extends AppCompatTextView {
    /**
     * A null config means that effect is off, and stays off unless a setter or attribute sets it.
     */
    private ShadowConfig shadow;
    private ShadowConfig innerShadow;

    /**
     * The canvas always draws into maskBitmap; the two are created together and cleared together.
     */
    private Canvas maskCanvas;
    private Bitmap maskBitmap;

    /**
     * Allocated at the view's current size and again when that size changes; onDetachedFromWindow
     * clears it, so the next draw allocates again.
     */
    private void initMaskCanvas() {
        // maskCanvas is checked first because a null canvas means there is no bitmap to measure.
        if(maskCanvas == null || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            if(maskBitmap != null) {
                // The old bitmap is recycled so its pixels are freed before the new one is
                // allocated.
                maskBitmap.recycle();
            }
            maskCanvas = new Canvas();
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas.setBitmap(maskBitmap);
        }
    }

    /**
     * The inner shadow is configured only when its color attribute (index 0) is present, taking
     * its radius from index 3 and its offsets from 1 and 2. The outer shadow likewise uses its
     * color at 4, its radius at 7 and its offsets at 5 and 6, with both colors defaulting to
     * opaque black.
     */
    public void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, Styleables.ShadowTextView);
            if (array.hasValue(0)) {
                setInnerShadow(
                        array.getDimensionPixelSize(3, 0),
                        array.getDimensionPixelOffset(1, 0),
                        array.getDimensionPixelOffset(2, 0),
                        array.getColor(0, 0xFF000000));
            }
            if (array.hasValue(4)) {
                setShadow(
                        array.getDimensionPixelSize(7, 0),
                        array.getDimensionPixelOffset(5, 0),
                        array.getDimensionPixelOffset(6, 0),
                        array.getColor(4, 0xFF000000));
            }
            array.recycle();
        }
        // This runs even when attrs is null, so every constructor leaves the view drawing in
        // software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public ShadowTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Sets an inner shadow
     */
    public void setInnerShadow(float radius, float dx, float dy, int color) {
        // A zero radius becomes a tiny positive one because setShadowLayer treats radius 0 as
        // removing the shadow and BlurMaskFilter rejects a radius that is not positive; a
        // zero-blur shadow still draws this way.
        if (radius == 0) {
            radius = 0.0001f;
        }
        innerShadow = new ShadowConfig(radius, dx, dy, color);
    }

    /**
     * Sets a shadow
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        if (radius == 0) {
            radius = 0.0001f;
        }
        shadow = new ShadowConfig(radius, dx, dy, color);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskCanvas = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This first pass draws the plain text; the passes below draw over it.
        super.onDraw(canvas);

        // The color is saved because the inner-shadow pass repaints the text in other colors and
        // must put it back.
        int textColor = getCurrentTextColor();


        if(shadow != null) {
            setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);

            // Draw Standard shadow
            super.onDraw(canvas);
        }

        // Remove shadow effect for the next draw
        setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        setTextColor(textColor);

        // The mask is allocated, or resized, on every draw, even when no inner shadow is set.
        initMaskCanvas();
        // Inner shadow: draw the text in the shadow colour to the mask, cut a blurred,
        // offset copy of the text out of it, then draw the mask onto the result
        if(innerShadow != null && maskCanvas != null) {
            TextPaint textPaint = getPaint();

            setTextColor(innerShadow.color);
            super.onDraw(maskCanvas);

            // Cut the blurred, offset text out of the mask
            setTextColor(0xFF000000);
            // DST_OUT erases the mask wherever the blurred, shifted text falls. With dx 0 and dy
            // 4, only a band about 4px deep along each glyph's top edge keeps the shadow color.
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            textPaint.setMaskFilter(new BlurMaskFilter(innerShadow.radius, BlurMaskFilter.Blur.NORMAL));
            maskCanvas.save();
            maskCanvas.translate(innerShadow.dx, innerShadow.dy);
            super.onDraw(maskCanvas);
            maskCanvas.restore();

            // The mask matches the view's size, so drawing it at 0,0 lines it up with the text.
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            // The mask is cleared so that the next draw starts from an empty bitmap.
            maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // The paint is reset so that the transfer mode and blur do not leak into the next
            // frame's plain draw.
            textPaint.setXfermode(null);
            textPaint.setMaskFilter(null);
            setTextColor(textColor);
            setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
    }

    /**
     * Holds one shadow's blur radius, offset in pixels and ARGB color; onDraw reads its fields
     * directly.
     */
    public static class ShadowConfig {
        float radius, dx, dy;
        int color;

        public ShadowConfig(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
