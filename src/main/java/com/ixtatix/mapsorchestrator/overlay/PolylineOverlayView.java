/*
 * Draws polyline overlays on a software-layer canvas above the map. Camera idle and move calls
 * reproject each polyline's screen points through the map: stub polylines through their hit and
 * main projectors, and other overlays only while they are not visible. onDraw walks the list and
 * chooses paints by each polyline's style. ARC entries and interactive PATH entries consult their
 * animation helper, while DASH entries use the shadow paint. Removing a polyline, clearing the
 * list or detaching the view sends a NoOpStopSignal to the callbacks so running animations stop.
 */
package com.ixtatix.mapsorchestrator.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.m4b.maps.GoogleMap;
import com.ixtatix.mapsorchestrator.overlay.contract.GoogleMapHolder;
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineDelegate;
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineOverlay;
import com.ixtatix.mapsorchestrator.overlay.polyline.PolylineStub;
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PolylineOverlayView extends View {

  public enum PolylineStyle {
    PATH,
    ARC,
    DASH
  }

  /**
   * Held for the whole draw pass, so drawing the list happens inside one synchronized block.
   */
  private final Object drawLock = new Object();
  /**
   * Created empty in init; entries are drawn in list order, so later polylines paint over earlier
   * ones.
   */
  private List<PolylineDelegate> polylines;

  private GoogleMapHolder mapHost;

  public PolylineOverlayView(Context context) {
    super(context);

    init(null);
  }

  public void setMapHost(GoogleMapHolder host) {
    mapHost = host;
  }

  public void scheduleCameraMoved() {
    // Reprojects after a 200 ms delay posted on the view's queue rather than immediately.
    postDelayed(this::onCameraMoved, 200);
  }

  private boolean hasMapHost() {
    // All three links must hold: host set, map reference set, and map not yet collected.
    return mapHost != null && mapHost.getGoogleMapWeakReference() != null && mapHost.getGoogleMapWeakReference().get() != null;
  }

  public void onCameraIdle2() {
    LogUtil.logTagged("noddy", "PolylineOverlayView onCameraIdle() overlayPolyline");
    updatePolylines();
  }

  public void onCameraMoved() {
    updatePolylines();
  }

  @SuppressWarnings("unused")
  public void onCameraMoveStart(int reason) {
  }

  public void onMapReady() {
  }

  private void updatePolylines() {
    // No-op before setMapHost and the host's map are in place, or after the map has been
    // collected.
    if (!hasMapHost() || polylines == null) {
      return;
    }

    LogUtil.logTagged("noddy", "PolylineOverlayView onCameraMove()");

    GoogleMap map = mapHost.getGoogleMapWeakReference().get();
    for (PolylineDelegate overlay : polylines) {
      if (overlay instanceof PolylineStub) {
        PolylineStub overlayPolyline = (PolylineStub) overlay;
        // Projectors without points are skipped, so a stub may carry only one of its two paths.
        if (overlayPolyline.getHitProjector().getPoints() != null) {
          LogUtil.logTagged("noddy", "PolylineOverlayView onCameraMove() overlayPolyline");
          overlayPolyline.getHitProjector().onCameraMove(map.j(), map.h());
        }
        if (overlayPolyline.getProjector().getPoints() != null) {
          overlayPolyline.getProjector().onCameraMove(map.j(), map.h());
        }
      } else if (overlay instanceof PolylineOverlay) {
        PolylineOverlay polylineOverlay = (PolylineOverlay) overlay;
        if (!polylineOverlay.isVisible()) {
          polylineOverlay.updateScreenPoints(map.j());
        }
      }
    }
  }

  private void init(AttributeSet attrs) {
    // Draws through a software layer, so each onDraw rasterizes every path on the CPU.
    setLayerType(LAYER_TYPE_SOFTWARE, null);
    polylines = new ArrayList<>();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Requests a redraw after a resize so the paths are repainted at the new size.
    invalidate();
  }

  public void removePolyline(PolylineDelegate delegate) {
    if (delegate != null && delegate.getCallback() != null) {
      // The callback is stopped before removal, so its animators stop changing this polyline's
      // paints; removing a delegate that is not in the list still just invalidates.
      delegate.getCallback().onEvent(new NoOpStopSignal());
    }
    polylines.remove(delegate);
    invalidate();
  }

  public void clearPolylines() {
    // Callbacks are stopped before the list is emptied, because stopAnimations reaches only the
    // callbacks still in the list.
    clearAnimation();
    stopAnimations();
    polylines.clear();
    invalidate();
  }

  public void stopAnimations() {
    for (PolylineDelegate delegate : polylines) {
      if (delegate.getCallback() != null) {
        delegate.getCallback().onEvent(new NoOpStopSignal());
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the animators when the view leaves the window; the polylines stay in the list.
    stopAnimations();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (drawLock) {
      drawPolylines(canvas);
    }
  }

  private void drawPolylines(Canvas canvas) {
    for (PolylineDelegate overlay : polylines) {
      // A polyline with a null render path is skipped, and the rest of the list is still drawn.
      if (overlay.getRenderPath() == null) {
        continue;
      }

      // ARC entries must carry an AnimationArcHelper as their callback; another type throws
      // ClassCastException, and a null callback throws NullPointerException at the visible check.
      if (overlay.getListener() == PolylineStyle.ARC) {
        AnimationArcHelper helper = (AnimationArcHelper) overlay.getCallback();
        if (!helper.visible) {
          continue;
        }

        // The hit path, when present, is drawn first with the border paint, so it sits under the
        // route.
        if (overlay.getHitPath() != null) {
          canvas.drawPath(overlay.getHitPath(), overlay.getBorderPaint());
        }

        // With dashes on, only the dashed fill is drawn; otherwise the stroke paint is laid down
        // under the fill.
        if (helper.dashEnabled) {
          canvas.drawPath(overlay.getRenderPath(), overlay.getFillPaint());
          continue;
        }

        canvas.drawPath(overlay.getRenderPath(), overlay.getStrokePaint());
        canvas.drawPath(overlay.getRenderPath(), overlay.getFillPaint());
      } else if (overlay.getListener() == PolylineStyle.PATH) {

        // Only interactive PATH entries read a callback, which must be an AnimationRouteHelper;
        // non-interactive ones draw the fill alone.
        if (overlay.isInteractive()) {
          AnimationRouteHelper helper = (AnimationRouteHelper) overlay.getCallback();
          if (helper.dashEnabled) {
            canvas.drawPath(overlay.getRenderPath(), overlay.getFillPaint());
            continue;
          }

          canvas.drawPath(overlay.getRenderPath(), overlay.getStrokePaint());
          canvas.drawPath(overlay.getRenderPath(), overlay.getFillPaint());
        } else {
          canvas.drawPath(overlay.getRenderPath(), overlay.getFillPaint());
        }
      } else if (overlay.getListener() == PolylineStyle.DASH) {
        // DASH entries draw only with the shadow paint, whose path effect PathEffectAnimator
        // changes frame by frame.
        canvas.drawPath(overlay.getRenderPath(), overlay.getShadowPaint());
      }
    }
  }

  public void setVisibleBounds(Rect visibleBounds) {
  }

}
