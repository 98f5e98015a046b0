/*
 * Horizontal progress bar split into a number of equal hops, with a filled dot drawn at each inner
 * boundary on top of the normal bar. onSizeChanged records the view's size, and onDraw places the
 * dots using that size. One tint colour is shared by the dot paint and the fill layer of the
 * progress drawable, and setProgressTint updates both. setInitialProgress turns a hop index into a
 * percentage and keeps the index in the view's tag.
 */
package daltetia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lorvinor.customer.daltetia.ColorRes;
import com.lorvinor.customer.daltetia.Dimens;
import com.lorvinor.customer.daltetia.DrawableRes;

public class HopProgressBar extends ProgressBar {

    /**
     * Defaults to 1, which draws no dots. setHops accepts any int, and a value of zero or below
     * skips the dots and makes setInitialProgress do nothing.
     */
    private Integer hops = 1;
    private int barWidth;
    private int barHeight;
    /**
     * Diameter of each dot in pixels; circles are drawn with radius dotSize / 2.
     */
    private final int dotSize;
    private final Paint dotPaint;
    private int tintColor;

    public HopProgressBar(Context context) {
        this(context, null);
    }

    public HopProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HopProgressBar(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is never passed on: the horizontal progress-bar style attribute is used in
        // every case.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        dotSize = (int) getResources().getDimension(Dimens.hop_dot_size);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        initStyle();
    }

    private void initStyle() {
        tintColor = getResources().getColor(ColorRes.hop_progress_tint);
        // The progress drawable must be set before the two calls that follow, because both cast it
        // to LayerDrawable and tint layer 0 (background) and layer 1 (fill).
        setProgressDrawable(getResources().getDrawable(DrawableRes.hop_progress_drawable));
        setProgressBackgroundColor(getResources().getColor(ColorRes.hop_progress_background));
        setProgressTint(tintColor);
        // The tag holds the current hop index and starts at 0; setInitialProgress updates it.
        setTag(0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hops == null || hops <= 0) {
            return;
        }
        dotPaint.setColor(tintColor);
        // Integer division drops the remainder. With barWidth 300 and 4 hops, hopWidth is 75 and
        // dots fall at x 75, 150 and 225. Before the first layout barWidth is 0, so every dot
        // would sit at x 0.
        final int hopWidth = barWidth / hops;
        final int y = barHeight / 2;

        // one dot at each boundary between hops
        for (int i = 1; i < hops; i++) {
            int hopX = hopWidth * i;
            canvas.drawCircle(hopX, y, dotSize / 2, dotPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barWidth = w;
        barHeight = h;
    }

    public void setHops(int hops) {
        this.hops = hops;
        invalidate();
    }

    /**
     * Indices outside 0 to hops inclusive are ignored. With hops 3 and index 1, progress is 100 /
     * 3 = 33, plus 2 gives 35, just past the first dot. With index 3 the value is 102, which
     * ProgressBar clamps to its maximum (100 by default).
     */
    public synchronized void setInitialProgress(int index) {
        if (hops == null || hops <= 0) {
            return;
        }
        if (index < 0 || index > hops) {
            return;
        }
        int progress = (index * 100) / hops;
        setProgress(progress + 2);
        setTag(index);
    }

    public synchronized void setProgressBackgroundColor(int color) {
        // Requires a LayerDrawable. SRC_IN keeps the shape of layer 0 and replaces its colour.
        LayerDrawable background = (LayerDrawable) getProgressDrawable();
        background.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Passes the value through unchanged, so it is only a percentage while the bar's maximum stays
     * at the default 100.
     */
    public void setProgressPercentage(int progress) {
        setProgress(progress);
    }

    public synchronized void setProgressTint(int tint) {
        // Storing the tint keeps the dots drawn in onDraw the same colour as the fill layer.
        tintColor = tint;
        LayerDrawable progress = (LayerDrawable) getProgressDrawable();
        progress.getDrawable(1).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }
}
