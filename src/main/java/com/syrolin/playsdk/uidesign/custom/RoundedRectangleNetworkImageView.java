/*
 * Shows bitmaps with rounded corners by wrapping each one in a RoundedBitmapDrawable with an
 * 8-pixel corner radius. When showBorder is set, onDraw also paints two concentric circles over
 * the image, centred in the view: a border circle and a fill circle smaller by strokeWidth. The
 * centre and the fixed radius of 20 are recomputed on every layout.
 */
package com.syrolin.playsdk.uidesign.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class RoundedRectangleNetworkImageView extends BaseImageView {
    private Paint fillPaint, borderPaint;
    private int centerX, centerY, radius;
    private boolean showBorder;
    private float strokeWidth;

    public RoundedRectangleNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundedRectangleNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedRectangleNetworkImageView(Context context, AttributeSet attrs,
                                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBorder) {
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
            // The inner circle is smaller by strokeWidth, so with radius 20 and a stroke of 2 the
            // fill circle has radius 18 and a 2-pixel ring of border paint stays visible.
            canvas.drawCircle(centerX, centerY, radius - strokeWidth,
                    fillPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        // A right shift by one halves the size, rounding down: a width of 101 gives a centre of
        // 50.
        centerX = width >> 1;
        centerY = height >> 1;
        radius = 20;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the drawable already shown stays in place instead of being
        // cleared.
        if(bitmap != null){
            RoundedBitmapDrawable circularBitmapDrawable=
                    RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
            circularBitmapDrawable.setAntiAlias(true);
            circularBitmapDrawable.setCornerRadius(8.0f);
            setImageDrawable(circularBitmapDrawable);
        }
    }
}
