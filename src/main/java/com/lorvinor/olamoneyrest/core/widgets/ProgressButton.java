/*
 * Turns a text button into a loading indicator: while loading, it paints a rounded background and
 * three pulsing dots in place of its text, and keeps itself disabled. startLoading and stopLoading
 * flip the running flag and start or cancel one AnimatorSet of three looping scale animators. The
 * animators' update listeners write the per-dot scale fields that onDraw reads. onMeasure sizes
 * the dots from the measured view, and the attach, detach and visibility callbacks start or cancel
 * the same set.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.StyleableRes;

public class ProgressButton extends AppCompatTextView {

  /**
   * Length in milliseconds of one pulse; it also sets the stagger, with the center dot starting
   * 300 ms late and the right dot 600 ms late.
   */
  private final int animationDuration = 600;
  protected float dotSpacing;
  protected float dotRadius;
  protected int cornerRadius;
  private Paint dotPaint;
  private Paint backgroundPaint;
  private AnimatorSet animatorSet;
  private boolean defaultEnabled;
  private RectF bounds = new RectF();
  private int dotColor;
  private int backgroundColor;
  private boolean running;

  /**
   * Scales applied to dotRadius in onDraw; they hold 0.55 until the animators overwrite them with
   * values from 0.67 to 1.
   */
  float dotScaleLeft = 0.55f;
  float dotScaleCenter = 0.55f;
  float dotScaleRight = 0.55f;

  public ProgressButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.ProgressButton, 0, 0);
    try {
      running = a.getBoolean(StyleableRes.ProgressButton_isLoading, false);
      // A button declared as loading starts disabled, and the setEnabled call at the end of
      // initAnimations runs later and keeps it disabled while loading.
      setEnabled(!running);
      dotColor = a.getColor(StyleableRes.ProgressButton_dotColor, getResources().getColor(android.R.color.white));
      backgroundColor = a.getColor(StyleableRes.ProgressButton_loaderBackground, Color.argb(255, 166, 215, 168));
      defaultEnabled = a.getBoolean(StyleableRes.ProgressButton_enabled, true);
    } finally {
      a.recycle();
    }
    initAnimations();
  }

  private void initAnimations() {
    dotPaint = new Paint();
    dotPaint.setColor(dotColor);
    cornerRadius = (int) getResources().getDimension(DimenRes.progressButtonCornerRadius);
    backgroundPaint = new Paint();
    backgroundPaint.setColor(backgroundColor);
    Interpolator interpolator = PathInterpolatorCompat.create(0.785f, 0.135f, 0.15f, 0.86f);
    // Each dot grows from 0.67 to 1 and, in REVERSE mode, shrinks back, looping until the set is
    // cancelled.
    ValueAnimator scaleLeft = ValueAnimator.ofFloat(0.67f, 1f);
    scaleLeft.setRepeatCount(ValueAnimator.INFINITE);
    scaleLeft.setRepeatMode(ValueAnimator.REVERSE);
    scaleLeft.setInterpolator(interpolator);
    scaleLeft.setDuration(animationDuration);
    scaleLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        dotScaleLeft = (float) animation.getAnimatedValue();
        // Only this listener invalidates; the center and right scales are drawn on the redraws it
        // triggers.
        invalidate();
      }
    });

    ValueAnimator scaleCenter = ValueAnimator.ofFloat(0.67f, 1f);
    scaleCenter.setRepeatCount(ValueAnimator.INFINITE);
    scaleCenter.setRepeatMode(ValueAnimator.REVERSE);
    scaleCenter.setInterpolator(interpolator);
    scaleCenter.setStartDelay(animationDuration/2);
    scaleCenter.setDuration(animationDuration);
    scaleCenter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        dotScaleCenter = (float) animation.getAnimatedValue();
      }
    });

    ValueAnimator scaleRight = ValueAnimator.ofFloat(0.67f, 1f);
    scaleRight.setRepeatCount(ValueAnimator.INFINITE);
    scaleRight.setRepeatMode(ValueAnimator.REVERSE);
    scaleRight.setInterpolator(interpolator);
    scaleRight.setDuration(animationDuration);
    scaleRight.setStartDelay(animationDuration);
    scaleRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        dotScaleRight = (float) animation.getAnimatedValue();
      }
    });

    animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleLeft, scaleCenter, scaleRight);
    setEnabled(defaultEnabled && !running);
  }

  public boolean isRunning() {
    return running;
  }

  public void startLoading() {
    running = true;
    // A repeated call leaves an already running set untouched.
    if (!animatorSet.isStarted()) {
      animatorSet.start();
    }
    setEnabled(false);
  }

  public void stopLoading() {
    running = false;
    // Re-enabling and redrawing happen only when the set was started; otherwise only running is
    // cleared.
    if (animatorSet.isStarted()) {
      animatorSet.cancel();
      setEnabled(true);
      invalidate();
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The set is started on every attach, even when not loading; onDraw shows the dots only while
    // running is true.
    if (animatorSet != null && !animatorSet.isStarted()) {
      animatorSet.start();
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (animatorSet != null && animatorSet.isStarted()) {
      animatorSet.cancel();
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    if (running) {
      canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
      // With a 320 by 48 view, the dots center at x 145, 160 and 175 on the middle line, each with
      // a radius of at most 6.
      canvas.drawCircle(canvas.getWidth()/2- dotSpacing, canvas.getHeight()/2, dotRadius * dotScaleLeft, dotPaint);
      canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, dotRadius * dotScaleCenter, dotPaint);
      canvas.drawCircle(canvas.getWidth()/2+ dotSpacing, canvas.getHeight()/2, dotRadius * dotScaleRight, dotPaint);
    } else {
      super.onDraw(canvas);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The bounds follow the size that super.onMeasure has just measured.
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    bounds.set(0, 0, width, height);
    // The radius is an eighth of the shorter side and the spacing is 2.6 radii cut to whole
    // pixels: for 320 by 48, 48/8 gives 6, and 15.6 becomes 15.
    dotRadius = Math.min(width, height)/8F;
    dotSpacing = (int) (dotRadius * 2.6);
  }

  @Override protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    switch (visibility) {
      case VISIBLE:
        // A button that is still loading resumes its animation and stays disabled when shown
        // again.
        if (running) {
          animatorSet.start();
          setEnabled(false);
        }
        break;
      case INVISIBLE:
      case GONE:
        // Hiding cancels the animation and re-enables the button but keeps running set, so showing
        // it again resumes loading.
        if (animatorSet != null && animatorSet.isStarted()) {
          animatorSet.cancel();
          setEnabled(true);
        }
        break;
    }
  }
}
