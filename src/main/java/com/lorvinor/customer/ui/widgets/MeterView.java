/*
 * Shows a needle image that rotates about a pivot at its horizontal centre and 88% down its
 * height, mapping targetValue between minValue and maxValue to an angle. init reads the three
 * values from styleable attributes and inflates the meter layout. It then parks the needle at 265
 * degrees with an instant animation. postAnimation schedules a message that, after the delay,
 * animates from 265 to the target angle over 600 ms. The setters only store values and request a
 * redraw, and the angle is computed when the message fires, so a later change moves the needle
 * only through another postAnimation.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvinor.customer.AppResources.ResourceStyleables;
import com.lorvinor.customer.R;
import com.lorvinor.customer.ui.widgets.interpolator.NeedleInterpolator;

public class MeterView extends RelativeLayout {
    private float maxValue, minValue, targetValue;
    private ImageView needle;
    private RotateAnimation needleAnimation;
    private Handler handler;

    public MeterView(Context context) {
        this(context, null);
    }

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Values are read by index 0, 1 and 2 of this styleable array, so its attribute order
        // decides which value lands in max, min and target.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceStyleables.MeterView, 0, 0);

        try {
            maxValue = typedArray.getFloat(0, 3.0f);
            minValue = typedArray.getFloat(1, 1.0f);
            targetValue = typedArray.getFloat(2, 1.2f);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            typedArray.recycle();
        }

        // The layout is inflated detached and then added with addView.
        View meterView = LayoutInflater.from(context).inflate(R.layout.meter_view, this, false);
        needle = (ImageView) meterView.findViewById(R.id.iv_needle);
        addView(meterView);
        resetNeedle();
    }

    public void resetNeedle() {
        // A zero-length rotation from 0 to 265 with fill-after holds the needle at 265 degrees at
        // rest.
        needleAnimation = new RotateAnimation(0, 265, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.88f);
        needleAnimation.setFillAfter(true);
        needleAnimation.setDuration(0);
        needleAnimation.setInterpolator(new NeedleInterpolator());
        needle.startAnimation(needleAnimation);
    }

    public void postAnimation(long delay) {
        // Each call makes a new handler, and messages already queued on an earlier one still fire.
        handler = new MeterAnimationHandler();
        Message msg = handler.obtainMessage(1001, 0, 0);
        handler.sendMessageDelayed(msg, delay);
    }

    private class MeterAnimationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    animateToTarget();
                    break;
            }
        }
    }

    private void animateToTarget() {
        // The 190 degree span scales by the target's fraction of the range. The defaults 3, 1 and
        // 1.2 give 95 × 0.2 + 265 = 284. A target equal to max gives 455, and a target below min
        // turns the needle back past 265.
        float endAngle = 190f / (maxValue - minValue) * (targetValue - minValue) + 265;
        needleAnimation = new RotateAnimation(265, endAngle, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.88f);
        needleAnimation.setFillAfter(true);
        needleAnimation.setDuration(600);
        needleAnimation.setInterpolator(new NeedleInterpolator());
        needle.startAnimation(needleAnimation);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float max) {
        maxValue = max;
        invalidate();
        requestLayout();
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float min) {
        minValue = min;
        invalidate();
        requestLayout();
    }

    public float getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(float target) {
        targetValue = target;
        invalidate();
        requestLayout();
    }
}
