/*
 * Animates dashed arc polylines by rebuilding DashPathEffects for a polyline's fill and border
 * paints and then redrawing the overlay view. setUpdate and setUpdate1 are marked @Keep so
 * shrinking keeps them, and their setter form matches the names ObjectAnimator looks up for a
 * property. Each takes a percent that scales the dash phase. onEvent, the OverlayCallback stop
 * signal, ends, cancels and releases every animator.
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

public class AnimationArcHelper implements OverlayCallback {

  private ObjectAnimator outerDashAnimator;
  private ObjectAnimator innerDashAnimator;
  private ValueAnimator fadeAnimator;

  private AnimatorSet forwardSet;
  private AnimatorSet reverseSet;

  /**
   * Read by PolylineOverlayView while drawing; when false, the whole arc is skipped.
   */
  public boolean visible;
  /**
   * When true, the view draws only the dashed fill path, without the stroke paint underneath.
   */
  public boolean dashEnabled;

  public float[] outerDashIntervals;
  public float[] innerDashIntervals;
  public float dashScale;
  public float innerDashScale;

  private PolylineOverlayView overlayView;
  private PolylineStub polyline;

  @Override
  public void onEvent(OverlayToken token) {
    // forwardSet marks that the animators exist; the others are dereferenced without their own
    // checks, so all five must be created together.
    if (forwardSet != null) {
      // end() moves each animator to its final value before cancel(), so the paints keep the
      // end-state effect.
      fadeAnimator.end();
      fadeAnimator.cancel();
      innerDashAnimator.end();
      innerDashAnimator.cancel();
      outerDashAnimator.end();
      outerDashAnimator.cancel();

      reverseSet.end();
      reverseSet.cancel();

      forwardSet.end();
      forwardSet.cancel();

      reverseSet = null;
      forwardSet = null;
      outerDashAnimator = null;
      innerDashAnimator = null;
      fadeAnimator = null;
    }
  }

  @Keep
  @SuppressWarnings("unused")
  public void setUpdate(float percent) {
    // The phase grows with percent: dashScale 40 at percent 0.5 gives phase 20, which shifts the
    // fill dashes along the path.
    DashPathEffect pathEffect = new DashPathEffect(outerDashIntervals, dashScale * percent);
    polyline.getFillPaint().setPathEffect(pathEffect);

    DashPathEffect borderEffect = new DashPathEffect(innerDashIntervals, innerDashScale * percent);
    polyline.getBorderPaint().setPathEffect(borderEffect);
    overlayView.invalidate();
  }

  @Keep
  @SuppressWarnings("unused")
  public void setUpdate1(float percent) {
    // The negated phase moves the fill dashes the opposite way; the border paint is left unchanged
    // here.
    DashPathEffect pathEffect = new DashPathEffect(outerDashIntervals, -dashScale * percent);
    polyline.getFillPaint().setPathEffect(pathEffect);
    overlayView.invalidate();
  }

}
