/*
 * Draws a countdown ring over an inflated layout that holds a duration text: a thin track circle
 * plus a thicker arc that grows clockwise from twelve o'clock as elapsed time approaches duration.
 * A private runnable on a Handler adds tickInterval ms to elapsed on each run. It then shows the
 * whole seconds left, redraws, and reposts itself. Once elapsed passes duration it stops reposting
 * and calls the finish listener. Progress is elapsed divided by the public duration field, so
 * duration should hold a positive millisecond count before drawing or ticking.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;

/**
 * Implementation of circular view with progress
 */
public class KaaliPeeliProgressView extends FrameLayout {

    public static final String TAG = KaaliPeeliProgressView.class.getSimpleName();

    private int progressStrokeWidth = 4;
    private int trackStrokeWidth = 1;
    private Paint progressPaint;
    private Paint trackPaint;
    private View mainLayout;
    private int tickInterval = 100;
    private int offset = 0;
    private int elapsed = 0;
    private Handler handler;
    private TextView durationText;
    private KaaliProgressFinishListener listener;
    public int duration;

    public KaaliPeeliProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public KaaliPeeliProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public KaaliPeeliProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Converts the 4 dp stroke to pixels, truncating: density 2.0 gives 8 px, density 1.5
        // gives 6 px.
        progressStrokeWidth = (int) (progressStrokeWidth * context.getResources().getDisplayMetrics().density);
        // The 1 dp track truncates too, so density 1.5 gives 1 px.
        trackStrokeWidth = (int) (trackStrokeWidth * context.getResources().getDisplayMetrics().density);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(getResources().getColor(R.color.ola_light_timer_strip));
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(getResources().getColor(R.color.ola_gray_light_line));
        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        // inflate attaches the layout to this view and returns this view, so findViewById searches
        // the attached layout.
        mainLayout = inflate(context, R.layout.view_kaali_peeli_progress, this).findViewById(R.id.main_layout);
        durationText = (TextView) mainLayout.findViewById(R.id.item_duration);
        // With no arguments the Handler binds to the looper of the thread that constructs the
        // view, and ticks run on that thread.
        handler = new Handler();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the track and arc paint on top of them.
        super.dispatchDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        int diameter = Math.min(contentWidth, contentHeight);
        // The radius is inset by the full progress stroke. With a 200 px diameter and an 8 px
        // stroke, the radius is 92 and the centre sits at padding plus 100.
        int radius = diameter / 2 - progressStrokeWidth;
        canvas.drawCircle(paddingLeft + diameter / 2, paddingTop + diameter / 2, radius, trackPaint);
        // The box is inset by the stroke on every side, so the arc traces the same circle as the
        // track: 8 to 192 gives radius 92.
        RectF boundingBox = new RectF(paddingLeft + progressStrokeWidth, paddingTop
                + progressStrokeWidth, paddingLeft + (diameter - progressStrokeWidth),
                paddingTop + (diameter - progressStrokeWidth));
        float progress = ((float) elapsed) / (float) duration;
        // The arc starts at -90 degrees (the top). Elapsed 2500 of 10000 gives 0.25, a 90 degree
        // sweep to three o'clock.
        canvas.drawArc(boundingBox, -90, 360 * progress, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square the view using the smaller of the two measure specs
        if (MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec)) {
            widthMeasureSpec = heightMeasureSpec;
        }
        // Both dimensions use the spec with the smaller size. A 300 by 500 request measures as 300
        // by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setOnProgressFinishListner(KaaliProgressFinishListener listener) {
        this.listener = listener;
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsed = elapsed + tickInterval;
            // The check is strictly greater. With duration 1000 and interval 100, the tenth run at
            // 1000 still draws a full ring and the eleventh run, at 1100, calls the listener.
            if (elapsed > duration) {
                if (listener != null) {
                    listener.onProgressFinished();
                }
            } else {
                // Integer division floors the remaining seconds. With 9900 ms left it shows 9, and
                // the last 900 ms show 0.
                durationText.setText((duration - elapsed) / 1000 + "");
                invalidate();
                handler.postDelayed(tickRunnable, tickInterval);
            }
        }
    };

    public interface KaaliProgressFinishListener {
        public void onProgressFinished();
    }
}
