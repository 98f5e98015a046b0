/*
 * Draws a dotted line between two map points over the map: each dot is a round-capped dash shaded
 * by a radial gradient, and an animator steps the dash phase from dashPeriod down to 0 so the dots
 * appear to travel. Each time updatePath runs, the geo points are turned into screen pixels
 * through ProjectionProvider. When the line is not hidden and its distance is under 8 or above a
 * positive maxDistance, the path is cleared instead. Animation follows attach, detach and
 * visibility, and remove or removeDelayed detach the view from its MarkerOverlayLayout parent.
 */
package yoda.rearch.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;

import java.util.HashMap;

public class RouteDashLine extends View {
  private Paint dashPaint;
  /**
   * Effects precomputed for every phase from 0 to dashPeriod, so animation frames reuse them
   * instead of allocating.
   */
  private SparseArray<DashPathEffect> dashEffects;
  private final Path path;
  private final ProjectionProvider projection;
  private ValueAnimator animator;
  private boolean animated;
  private int dashPeriod;
  private LatLng fromPoint;
  private LatLng toPoint;
  private float distance;
  /**
   * A value of 0 or less disables the upper length limit.
   */
  private final float maxDistance;
  private final float minLength = 8f;
  /**
   * Read only through isVisible, which gates the length check in isDistanceValid.
   */
  private boolean hidden;

  public RouteDashLine(Context context, ProjectionProvider provider, LatLng from, LatLng to,
                       boolean animated, float distance, float maxDistance, boolean hidden) {
    super(context);
    this.projection = provider;
    this.animated = animated;
    this.distance = distance;
    this.maxDistance = maxDistance;
    this.hidden = hidden;

    dashEffects = new SparseArray<>();
    dashPaint = new Paint();
    path = new Path();
    // Runs last because it needs the paint, the effect map and the path created above.
    initialize(from, to, distance);
  }

  public RouteDashLine(Context context, ProjectionProvider provider, LatLng from, LatLng to,
                       boolean animated, float distance, float maxDistance) {
    this(context, provider, from, to, animated, distance, maxDistance, false);
  }

  /**
   * Single listener instance that createAnimator and startAnimation both register.
   */
  @NonNull
  private final ValueAnimator.AnimatorUpdateListener updateListener =
      valueAnimator -> onAnimationUpdate(valueAnimator);

  /**
   * Counts from dashPeriod down to 0 over 800 ms, repeating forever after a 150 ms start delay,
   * and each value selects a phase in dashEffects. It does nothing when an animator already
   * exists.
   */
  private void createAnimator() {
    if (animator == null) {
      animator = ValueAnimator.ofInt(dashPeriod, 0);
      animator.setStartDelay(150L);
      animator.setRepeatCount(ValueAnimator.INFINITE);
      animator.setDuration(800);
      animator.setInterpolator(new DecelerateInterpolator());
      animator.addUpdateListener(updateListener);
    }
  }

  /**
   * True means the line must not be drawn: not hidden, and a distance below 8 or above a positive
   * maxDistance. With maxDistance 500, a distance of 5 or 600 clears the line and 100 draws it;
   * while hidden this is false and the line is drawn.
   */
  private boolean isDistanceValid() {
    return isVisible() && (distance < minLength
        || (maxDistance > 0 && distance > maxDistance));
  }

  private void initialize(LatLng from, LatLng to, float distance) {
    final Resources res = getResources();
    // Dot diameter, used as both the stroke width and the gradient size.
    int pixelSize = res.getDimensionPixelSize(R.dimen.dk_margin_4);
    // Length of the on part of each dash; the round cap turns this short stroke into a dot.
    int pixel = res.getDimensionPixelSize(R.dimen.dk_margin_0_6);
    dashPeriod = res.getDimensionPixelSize(R.dimen.dk_margin_8);

    int dotOuterColor = ContextCompat.getColor(getContext(), R.color.dot_outer_color);
    int dotInnerColor = ContextCompat.getColor(getContext(), R.color.dot_inner_color);

    dashPaint.setShader(new RadialGradient(pixelSize / 2, pixelSize / 2, pixelSize / 2,
        new int[] {
            dotInnerColor, dotOuterColor
        },
        new float[] {
            .5f, .8f
        },
        Shader.TileMode.CLAMP));

    dashPaint.setStyle(Paint.Style.STROKE);
    dashPaint.setStrokeCap(Paint.Cap.ROUND);
    dashPaint.setStrokeWidth(pixelSize);
    // Software layer, set again in startAnimation and dropped in stopAnimation.
    setLayerType(LAYER_TYPE_SOFTWARE, dashPaint);
    DashPathEffect effect = new DashPathEffect(new float[] { pixel, dashPeriod }, 0);
    dashPaint.setPathEffect(effect);
    // Phase 0 and every phase from 1 up to dashPeriod are stored, covering each integer the
    // animator can produce.
    dashEffects.put(0, effect);
    for (int i = dashPeriod; i > 0; --i) {
      dashEffects.put(i, new DashPathEffect(new float[] { pixel, dashPeriod }, i));
    }

    if (animated) {
      createAnimator();
      startAnimation(animated);
    }
    // Builds the first path, which needs dashPeriod and the effects set above.
    setPoints(from, to, distance);
  }

  /**
   * Restarts the animation if it has stopped, then requests a redraw that is safe from any thread.
   */
  private void refresh() {
    if (!isAnimating()) {
      startAnimation(animated);
    }
    postInvalidate();
  }

  /**
   * isStarted also covers the start delay, during which isRunning is still false.
   */
  private boolean isAnimating() {
    return animator != null && (animator.isStarted() || animator.isRunning());
  }

  private boolean isVisible() {
    return !hidden;
  }

  private void onAnimationUpdate(ValueAnimator valueAnimator) {
    // The animated value is a boxed Integer because the animator comes from ofInt; it selects the
    // precomputed effect for that phase.
    DashPathEffect effect = dashEffects.get((Integer) valueAnimator.getAnimatedValue(), null);
    dashPaint.setPathEffect(effect);
    postInvalidate();
  }

  /**
   * Clears the path and detaches the given view from the overlay parent; removeDelayed calls this.
   */
  private void removeSelf(RouteDashLine view) {
    clearPath();
    MarkerOverlayLayout viewGroup = (MarkerOverlayLayout) getParent();
    if (viewGroup != null) {
      viewGroup.removeChildView(view);
    }
  }

  /**
   * Starts only when an animator exists, animation is wanted and it is not already running; adding
   * the listener again restores it after stopAnimation removed all listeners.
   */
  private void startAnimation(boolean animated) {
    if (animator != null && animated && !isAnimating()) {
      animator.addUpdateListener(updateListener);
      animator.start();
      setLayerType(LAYER_TYPE_SOFTWARE, dashPaint);
    }
  }

  /**
   * Empties the path, redraws and stops the animation; the view stays attached.
   */
  public void clearPath() {
    path.reset();
    postInvalidate();
    stopAnimation();
  }

  public void remove() {
    clearPath();
    if (getParent() != null) {
      MarkerOverlayLayout viewGroup = (MarkerOverlayLayout) getParent();
      viewGroup.removeChildView(this);
    }
  }

  /**
   * The delay is in milliseconds, and the removal runs on the view's thread.
   */
  public void removeDelayed(int delay) {
    postDelayed(() -> RouteDashLine.this.removeSelf(RouteDashLine.this), delay);
  }

  /**
   * Drops every update listener and the software layer; startAnimation puts both back.
   */
  public void stopAnimation() {
    if (animator != null && isAnimating()) {
      animator.removeAllUpdateListeners();
      animator.cancel();
      setLayerType(LAYER_TYPE_NONE, null);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startAnimation(animated);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAnimation();
    // With the animator null, startAnimation does nothing after a reattach until createAnimator,
    // reached here through setSpeed, builds a new one.
    animator = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawPath(path, dashPaint);
  }

  @Override
  public void onVisibilityAggregated(boolean isVisible) {
    super.onVisibilityAggregated(isVisible);
    if (isVisible) {
      startAnimation(animated);
    } else {
      stopAnimation();
    }
  }

  /**
   * Converts both points in one projection call and looks each up by its LatLng; a missing start
   * leaves the path empty, and a missing end leaves only a moveTo.
   */
  public void updatePath() {
    if (isDistanceValid()) {
      clearPath();
    } else {
      path.reset();
      if (fromPoint != null && toPoint != null) {
        HashMap<LatLng, Point> pointsMap = projection.toScreenPoints(fromPoint, toPoint);
        Point fromPointScreen = pointsMap.get(fromPoint);
        if (fromPointScreen != null) {
          path.moveTo(fromPointScreen.x, fromPointScreen.y);
        }

        Point toPointScreen = pointsMap.get(toPoint);
        if (fromPointScreen != null && toPointScreen != null) {
          path.lineTo(toPointScreen.x, toPointScreen.y);
        }

        refresh();
      }
    }
  }

  /**
   * Sets how long, in milliseconds, the dots take to move one period along the line.
   */
  public void setSpeed(int cycleMillis) {
    // Creates the animator if needed but does not start it.
    createAnimator();
    animator.setDuration(cycleMillis);
  }

  /**
   * Replaces both endpoints and the distance, then rebuilds the path; the distance drives the
   * length check in isDistanceValid.
   */
  public void setPoints(LatLng from, LatLng to, float distance) {
    this.fromPoint = from;
    this.toPoint = to;
    this.distance = distance;

    updatePath();
  }
}
