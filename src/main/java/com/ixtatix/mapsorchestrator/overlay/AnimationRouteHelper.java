/*
 * Drives the dash animation of a route polyline. Its setters build a DashPathEffect from
 * dashIntervals with a phase scaled by percent, apply it to the fill paint and invalidate the
 * overlay view. onEvent stops and releases both animator sets and all three animators, and it
 * always clears running, even when nothing was started.
 */
package com.ixtatix.mapsorchestrator.overlay;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.DashPathEffect;

import androidx.annotation.Keep;

import com.ixtatix.mapsorchestrator.overlay.contract.OverlayCallback;
import com.ixtatix.mapsorchestrator.overlay.contract.OverlayToken;
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineStub;

public class AnimationRouteHelper implements OverlayCallback {

  private ObjectAnimator pulseAnimator;
  private ObjectAnimator dashAnimator;
  private ValueAnimator fadeAnimator;

  private PolylineStub polyline;

  private AnimatorSet forwardSet;
  private AnimatorSet reverseSet;

  public float[] dashIntervals;
  public float dashScale;
  /**
   * Read by PolylineOverlayView for interactive PATH polylines; true means the fill is drawn
   * alone.
   */
  public boolean dashEnabled;

  private boolean running;
  private PolylineOverlayView overlayView;

  @Override
  public void onEvent(OverlayToken token) {
    // Only forwardSet is null-checked, so the sets and animators must be created together.
    if (forwardSet != null) {
      forwardSet.end();
      forwardSet.cancel();

      reverseSet.end();
      reverseSet.cancel();

      dashAnimator.end();
      dashAnimator.cancel();

      pulseAnimator.end();
      pulseAnimator.cancel();

      fadeAnimator.end();
      fadeAnimator.cancel();

      forwardSet = null;
      reverseSet = null;
      dashAnimator = null;
      pulseAnimator = null;
      fadeAnimator = null;
    }
    running = false;
  }

  @Keep
  @SuppressWarnings("unused")
  public void setUpdate(float percent) {
    // With intervals {20, 10} and dashScale 30, percent running from 0 to 1 moves the phase
    // through exactly one 30-unit dash cycle.
    DashPathEffect pathEffect = new DashPathEffect(dashIntervals, dashScale * percent);
    polyline.getFillPaint().setPathEffect(pathEffect);
    overlayView.invalidate();
  }

  @Keep
  @SuppressWarnings("unused")
  public void setUpdate1(float percent) {
    // Same effect with the phase negated, so the dashes travel in the opposite direction.
    DashPathEffect pathEffect = new DashPathEffect(dashIntervals, -dashScale * percent);
    polyline.getFillPaint().setPathEffect(pathEffect);
    overlayView.invalidate();
  }

}
