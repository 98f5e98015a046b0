/*
 * Draws a progress ring over an inflated layout: a track circle plus an arc whose sweep is
 * sweepAngle scaled by elapsed over duration, drawn from twelve o'clock. startTimer posts a tick
 * every 16 ms on a Handler. Each tick adds 16 to elapsed, redraws and reposts until elapsed passes
 * duration, then clears running and calls the finish listener. Detaching while running drops the
 * pending tick and flags a resume. The next attach reposts one tick, so elapsed continues where it
 * stopped. sweepAngle starts at 0, so no arc shows until setColors supplies an angle.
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

import com.lorvinor.customer.R;

/**
 * Implementation of circular view with progress
 */
public class OlaMoneyProgress extends FrameLayout {

    private int progressStrokeWidth = 4;
    private int trackStrokeWidth = 4;
    private Paint progressPaint;
    private Paint trackPaint;
    private View mainLayout;
    /**
     * 16 ms per tick is close to one 60 Hz frame.
     */
    private int tickInterval = 16;
    private int elapsed = 0;
    private Handler handler;
    private OlaMoneyFinishListener listener;
    /**
     * The default run is 2000 ms, which setTimerDuration can replace.
     */
    private int duration = 2000;
    private float sweepAngle = 0f;
    private boolean running = false;
    private boolean resumeOnAttach = false;

    public OlaMoneyProgress(Context context) {
        super(context);
        init(context, null, 0);
    }

    public OlaMoneyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OlaMoneyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void setColors(int progressColor, int trackColor, float angle) {
        // Both arguments are color resource ids, resolved here, not color values.
        progressPaint.setColor(getResources().getColor(progressColor));
        trackPaint.setColor(getResources().getColor(trackColor));
        // This is the sweep at completion: 360 ends on a full ring and 180 on a half ring.
        sweepAngle = angle;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mainLayout = inflate(context, R.layout.ola_money_progress, this).findViewById(R.id.main_layout);

        // Both strokes are 4 dp here, so at density 2.0 the track and arc are each 8 px wide.
        progressStrokeWidth = (int) (progressStrokeWidth * context.getResources().getDisplayMetrics().density);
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

        handler = new Handler();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        int diameter = Math.min(contentWidth, contentHeight);
        // The radius is inset by the stroke. A 100 px diameter with 8 px strokes gives radius 42
        // about the centre at padding plus 50.
        int radius = diameter / 2 - progressStrokeWidth;
        canvas.drawCircle(paddingLeft + diameter / 2, paddingTop + diameter / 2, radius, trackPaint);

        // Insetting the box by the stroke makes the arc trace the same radius-42 circle as the
        // track.
        RectF boundingBox = new RectF(paddingLeft + progressStrokeWidth, paddingTop + progressStrokeWidth,
                paddingLeft + (diameter - progressStrokeWidth), paddingTop + (diameter - progressStrokeWidth));
        float progress = ((float) elapsed) / (float) duration;

        // Elapsed 1000 of 2000 with a 360 degree sweep draws 180 degrees, ending at six o'clock.
        canvas.drawArc(boundingBox, -90, sweepAngle * progress, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square the view using the smaller of the two measure specs
        if (MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec)) {
            widthMeasureSpec = heightMeasureSpec;
        }
        // Both sides take the spec with the smaller size, so the view is square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void startTimer() {
        running = true;
        // elapsed is not reset here, so the timer continues from whatever elapsed already holds.
        handler.postDelayed(tickRunnable, tickInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This flag is set only by a detach that happened while running, so attaching a stopped
        // view does not start it.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            // running stays true across the detach, so a later detach again cancels and flags a
            // resume.
            handler.postDelayed(tickRunnable, tickInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (running) {
            // Removing the pending tick stops elapsed from advancing while the view is off screen.
            handler.removeCallbacks(tickRunnable);
            resumeOnAttach = true;
        }
        super.onDetachedFromWindow();
    }

    public void setTimerDuration(int timerDuration) {
        // The new value applies from the next tick and redraw, since progress and the finish check
        // read it directly.
        this.duration = timerDuration;
    }

    public void setOnProgressFinishListner(OlaMoneyFinishListener listener) {
        this.listener = listener;
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsed = elapsed + tickInterval;
            // With 2000 ms and 16 ms ticks, tick 125 reaches 2000 exactly and still draws the full
            // sweep. Tick 126, at 2016, finishes.
            if (elapsed > duration) {
                // Clearing running first keeps a later detach from scheduling a resume after the
                // finish.
                running = false;
                if (listener != null) {
                    listener.onProgressFinished();
                }
            } else {
                invalidate();
                handler.postDelayed(tickRunnable, tickInterval);
            }
        }
    };

    public interface OlaMoneyFinishListener {
        public void onProgressFinished();
    }
}
