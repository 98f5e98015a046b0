package com.ixtatix.mapsorchestrator.overlay.polyline;

import android.graphics.Paint;
import android.graphics.Path;

import com.ixtatix.mapsorchestrator.overlay.PolylineOverlayView;
import com.ixtatix.mapsorchestrator.overlay.contract.OverlayCallback;

/**
 * A PolyLine can be used to create map-overlays.
 */
public interface PolylineDelegate {

    /**
     * PolylineOverlay returns null here and from getHitProjector, so callers check for null.
     */
    PolylineProjector getProjector();

    PolylineOverlayView.PolylineStyle getListener();

    /**
     * This is the drawn path, kept apart from the hit path.
     */
    Path getRenderPath();

    PolylineProjector getHitProjector();

    Path getHitPath();

    OverlayCallback getCallback();
    /**
     * Provide paint for the border used in the rendered Canvas.
     */
    Paint getBorderPaint();

    boolean isInteractive();

    Paint getShadowPaint();

    Paint getStrokePaint();
    Paint getFillPaint();

    void remove();
}
