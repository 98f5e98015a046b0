/*
 * Draws a Volley NetworkImageView inside a circle that fits the view's width, with an optional
 * ring. onLayout works out the centre and radius, and setBorder prepares the two ring paints.
 * onDraw clips the image to the inner circle before drawing the rings over its edge. Null bitmaps
 * are ignored so the current image stays.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvinor.customer.R;

/**
 * A {@link NetworkImageView} clipped to a circle, with an optional border
 * and a white inner ring.
 */
public class RoundedNetworkImageView extends NetworkImageView {

    /**
     * Centre and outer radius, set in onLayout and read in onDraw.
     */
    private int centerX;
    private int centerY;
    private int radius;

    private Paint borderPaint;

    private Paint innerPaint;

    /**
     * Reused every frame; it is reset before the circle is added again.
     */
    private Path clipPath;

    /**
     * Zero until setBorder is called, so the clip circle's radius is then half the view's width.
     */
    private float borderWidth;

    private boolean borderEnabled;

    @SuppressWarnings({"UnusedDeclaration"})
    public RoundedNetworkImageView(Context context) {
        this(context, null);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
        clipPath = new Path();

		/*
         * Software layer below API level 18.
		 */
        if (Build.VERSION.SDK_INT < 18)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Enable the border and set its width and color.
     *
     * @param width - Border width
     * @param color - Color resource of the border
     */
    public void setBorder(float width, int color) {
        // Call before layout: onLayout subtracts borderWidth from the radius, so a width set
        // afterwards only changes the radius at the next layout.
        borderEnabled = true;
        borderWidth = width;
        borderPaint = new Paint(color);
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(getResources().getColor(color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // A white stroke of the same width, drawn just inside the outer ring.
        innerPaint = new Paint(R.color.ola_white);
        innerPaint.setStrokeWidth(width);
        innerPaint.setColor(getResources().getColor(R.color.ola_white));
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // Example: width 100 and borderWidth 4 give centre 50, radius 46 and a clip circle of
        // radius 42.
        clipPath.addCircle(centerX, centerY, radius - borderWidth, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        super.onDraw(canvas);
        canvas.restore();

	    /*
         * Draw the border & and inner circle.
	     */
        if (borderEnabled) {
            // Strokes are centred on their circle, so the outer ring at 46 covers 44 to 48 and the
            // white ring at 42 covers 40 to 44.
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
            canvas.drawCircle(centerX, centerY, radius - borderWidth, innerPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        centerX = getWidth() >> 1;
        centerY = getHeight() >> 1;
        // Uses the width only, so a view taller than it is wide still gets a circle sized to its
        // width.
        radius = (int) ((getWidth() >> 1) - borderWidth);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap keeps the image already shown.
        if (bitmap != null) {
            super.setImageBitmap(bitmap);
        }
    }
}
