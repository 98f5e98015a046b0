/*
 * Animates a polyline's shadow dash. A looping ValueAnimator counts from the overlay's stroke
 * width down to 0, and each value picks a precomputed path effect from the overlay's dash-effect
 * collection for the shadow paint and then requests a redraw. create builds the animator, start
 * restarts it from a stopped state, and onEvent stops it.
 */
package com.ixtatix.mapsorchestrator.overlay;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.ixtatix.mapsorchestrator.overlay.contract.OverlayCallback;
import com.ixtatix.mapsorchestrator.overlay.contract.OverlayToken;
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineOverlay;

public class PathEffectAnimator implements OverlayCallback {

  private PolylineOverlayView overlayView;
  private ValueAnimator animator;

  private PathEffectAnimator(PolylineOverlayView overlayView, PolylineOverlay overlay) {
    this.overlayView = overlayView;

    // With a stroke width of 8, values run from 8 down to 0 over each 600 ms cycle, decelerating
    // toward 0, and the first cycle begins 150 ms after start().
    animator = ValueAnimator.ofInt(overlay.getStrokeWidth(), 0);
    animator.setStartDelay(150);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setDuration(600);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.addUpdateListener(
        va -> updatePathEffect(overlay, va));
  }

  public static PathEffectAnimator create(PolylineOverlayView overlayView, PolylineOverlay overlay) {
    return new PathEffectAnimator(overlayView, overlay);
  }

  private void updatePathEffect(PolylineOverlay overlay, ValueAnimator animation) {
    // A value with no stored effect yields the null default, which removes the shadow paint's path
    // effect for that frame.
    overlay.getShadowPaint().setPathEffect(
        overlay.getDashEffects().get(
            (Integer) animation.getAnimatedValue(),
            null
        )
    );
    // postInvalidate queues a redraw through the view's message queue instead of drawing during
    // the update callback.
    overlayView.postInvalidate();
  }

  @Override
  public void onEvent(OverlayToken token) {
    if (animator != null) {
      animator.cancel();
      animator.end();
    }
  }

  public void start() {
    // Stopping first makes start() restart the loop from the stroke width, even if it was already
    // running.
    onEvent(null);
    animator.start();
  }

}
