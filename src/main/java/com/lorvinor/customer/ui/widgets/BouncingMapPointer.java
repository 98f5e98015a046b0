package com.lorvinor.customer.ui.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The pin at the centre of the map; it bounces while the pickup under it is looked up.
 */
public class BouncingMapPointer extends ImageView {

    private static final float BOUNCE_HEIGHT_DP = 12f;

    private AnimatorSet bounceSet;
    private boolean bouncing;

    public BouncingMapPointer(Context context) {
        super(context);
    }

    public BouncingMapPointer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float bounceHeight() {
        return BOUNCE_HEIGHT_DP * getResources().getDisplayMetrics().density;
    }

    public void setPinImage(int resId) {
        setImageResource(resId);
    }

    public void setPinDrawable(int resId) {
        setImageResource(resId);
    }

    public void setIconRes(int resId) {
        setImageResource(resId);
    }

    public void setPinVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** Lifts the pin and keeps it bouncing until {@link #stopBounce}. */
    public void startBounce() {
        if (bouncing) {
            return;
        }
        bouncing = true;
        bounceSet = getPinBounceAnimatorSet();
        bounceSet.start();
    }

    /** Drops the pin back on the map. */
    public void stopBounce() {
        bouncing = false;
        if (bounceSet != null) {
            bounceSet.cancel();
            bounceSet = null;
        }
        getFinalBounceAnimatorSet().start();
    }

    public boolean isBouncing() {
        return bouncing;
    }

    public boolean isAnimating() {
        return bounceSet != null && bounceSet.isRunning();
    }

    /** Up and down, repeated. */
    public AnimatorSet getPinBounceAnimatorSet() {
        ObjectAnimator bounce = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, -bounceHeight());
        bounce.setDuration(300L);
        bounce.setRepeatMode(ValueAnimator.REVERSE);
        bounce.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        set.play(bounce);
        return set;
    }

    /** Down onto the map from where the pin is. */
    public AnimatorSet getFinalBounceAnimatorSet() {
        ObjectAnimator drop = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), 0f);
        drop.setDuration(200L);
        AnimatorSet set = new AnimatorSet();
        set.play(drop);
        return set;
    }
}
