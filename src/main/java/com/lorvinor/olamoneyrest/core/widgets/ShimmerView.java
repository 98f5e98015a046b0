/*
 * Draws a rounded placeholder block with a gradient band sweeping across it, as a loading
 * skeleton. Two looping 2-second animators drive it: one moves the band's bounds left to right,
 * and the other fades the band between full and half opacity. onDraw paints the background, then
 * the band. Attach and visibility callbacks start the animators; detach, hiding, or an update that
 * arrives while detached cancels them.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.ResourceIdTable;

public class ShimmerView extends View {

  private ValueAnimator sweepAnimator;
  private ValueAnimator alphaAnimator;
  private Drawable shimmerDrawable;
  private Paint paint;
  private RectF bounds;
  private float shimmerWidth;
  private float cornerRadius;

  private ValueAnimator.AnimatorUpdateListener sweepListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override public void onAnimationUpdate(ValueAnimator animator) {
      // An update that arrives after the view has left its window cancels its own animator instead
      // of touching the drawable.
      if (ViewCompat.isAttachedToWindow(ShimmerView.this)) {
        float value = (float) animator.getAnimatedValue();
        // The animated value runs from -1 to 1, so the band's left edge travels from one width
        // left of the view to its right edge; at width 400 and value 0.5, the band spans x 200 to
        // 200 plus shimmerWidth.
        float startX = (getWidth() * value);
        shimmerDrawable.setBounds((int) startX, 0, (int) (startX+ shimmerWidth), getHeight());
        invalidate();

      } else {
        animator.cancel();
      }
    }
  };
  private ValueAnimator.AnimatorUpdateListener alphaListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override public void onAnimationUpdate(ValueAnimator animator) {
      if (ViewCompat.isAttachedToWindow(ShimmerView.this)) {
        // Alpha falls from 255 to 127 each cycle and then jumps back, because the repeat mode is
        // the default restart.
        int value = (int) animator.getAnimatedValue();
        shimmerDrawable.setAlpha(value);

      } else {
        animator.cancel();
      }
    }
  };

  public ShimmerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAnimators();
  }

  private void initAnimators() {
    sweepAnimator = ValueAnimator.ofFloat(-1, 1);
    alphaAnimator = ValueAnimator.ofInt(255, 127);
    // animation duration of 2s
    int duration = 2000;
    alphaAnimator.setDuration(duration);
    sweepAnimator.setDuration(duration);
    Interpolator interpolator = PathInterpolatorCompat.create(0f, 0f, 0.20f, 1f);
    // Only the sweep gets this curve; the alpha animator keeps its default timing.
    sweepAnimator.setInterpolator(interpolator);
    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
    sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
    sweepAnimator.addUpdateListener(sweepListener);
    alphaAnimator.addUpdateListener(alphaListener);
    paint = new Paint();
    paint.setColor(getResources().getColor(ColorRes.shimmerBackground));
    // mutate gives this view its own drawable state, so setting its alpha does not change other
    // drawables loaded from the same resource.
    shimmerDrawable = getResources().getDrawable(ResourceIdTable.shimmerGradient).mutate();
    shimmerWidth = getResources().getDimension(DimenRes.shimmerWidth);
    cornerRadius = getResources().getDimension(DimenRes.shimmerCornerRadius);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (sweepAnimator != null && !sweepAnimator.isStarted()) {
      sweepAnimator.start();
      alphaAnimator.start();
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (sweepAnimator != null && sweepAnimator.isStarted()) {
      sweepAnimator.cancel();
      alphaAnimator.cancel();
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    shimmerDrawable.draw(canvas);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // bounds is set only here, so the background rectangle always matches the latest size.
    bounds = new RectF(0,0, w, h);
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    switch (visibility) {
      case VISIBLE:
        sweepAnimator.start();
        alphaAnimator.start();
        break;
      case INVISIBLE:
      case GONE:
        sweepAnimator.cancel();
        alphaAnimator.cancel();
        break;
    }
  }
}
