/*
 * Draws a two-point line overlay: both map points are projected to screen points, turned into one
 * path segment that is copied into the render path, and the owning view is asked to redraw. A
 * path-effect animator is created on the first rebuild and also serves as the callback. The
 * constructor sets no fields, so the view, paths, matrix and bounds must be supplied before any
 * rebuild.
 */
package com.ixtatix.mapsorchestrator.overlay.polyline;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng;
import com.ixtatix.mapsorchestrator.overlay.PathEffectAnimator;
import com.ixtatix.mapsorchestrator.overlay.PolylineOverlayView;
import com.ixtatix.mapsorchestrator.overlay.contract.OverlayCallback;

import java.util.List;

public class PolylineOverlay implements PolylineDelegate {

    private PolylineOverlayView overlayLayer;
    private OverlayCallback callback;
    private PathEffectAnimator tracker;
    private RectF bounds;
    private int strokeWidth;
    private boolean visible;
    private List<OLatLng> points;
    private Paint shadowPaint,
            strokePaint, fillPaint,
            borderPaint;
    private Path hitPath, renderPath, linePath;
    private Matrix matrix;
    private PolylineOverlayView.PolylineStyle pathListener;
    /**
     * Only TRUE blocks setEndpoints; null and FALSE both let rebuilds through.
     */
    private Boolean suppressed;
    private SparseArray<DashPathEffect> dashEffects;

    public PolylineOverlay() {
    }

    private void setCallback(OverlayCallback cb) {
        this.callback = cb;
    }

    /**
     * No projector is kept, so this and getHitProjector return null.
     */
    @Override
    public PolylineProjector getProjector() {
        return null;
    }

    @Override
    public PolylineOverlayView.PolylineStyle getListener() {
        return pathListener;
    }

    @Override
    public Path getRenderPath() {
        return this.renderPath;
    }

    @Override
    public PolylineProjector getHitProjector() {
        return null;
    }

    @Override
    public Path getHitPath() {
        return this.hitPath;
    }

    @Override
    public OverlayCallback getCallback() {
        return callback;
    }

    @Override
    public Paint getBorderPaint() {
        return borderPaint;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public Paint getShadowPaint() {
        return shadowPaint;
    }

    @Override
    public Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * @return dash effects applied to the strokes.
     */
    public SparseArray<DashPathEffect> getDashEffects() {
        return dashEffects;
    }

    public List<OLatLng> getPoints() {
        return points;
    }

    /**
     * Fetches the configured stroke width.
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Projects both end points to screen coordinates and rebuilds the path from them.
     */
    public void updateScreenPoints(@NonNull Projection projection) {
        // Works only on exactly two points; a null list, or one with three points, leaves the
        // current path unchanged.
        if (points == null || points.size() != 2) return;
        final OLatLng src = points.get(0);
        final OLatLng dst = points.get(1);
        final Point point0 = projection.toScreenLocation(new LatLng(src.getLat(), src.getLng()));
        final Point point1 = projection.toScreenLocation(new LatLng(dst.getLat(), dst.getLng()));
        setEndpoints(point0, point1);
    }

    /**
     * These are the most recently projected points needed to draw.
     */
    public void setEndpoints(Point point0, Point point1) {
        // Boolean.TRUE.equals stops a null flag from being unboxed into a NullPointerException.
        if (!Boolean.TRUE.equals(suppressed)) {
            rebuildPath(point0, point1,true);
        }
    }

    @Override
    public void remove() {
        overlayLayer.removePolyline(this);
    }


    /**
     * Replaces the drawn line with the segment from point0 to point1; triggered chooses between
     * starting the animator and sending it a null event.
     */
    public void rebuildPath(Point point0, Point point1, boolean triggered) {

        matrix.reset();
        // Configure and start PathEffect Motion Tracker
        if (tracker == null) {
            // The animator is bound to the view and to this line on first use, then reused.
            this.tracker = PathEffectAnimator.create(overlayLayer, this);
        }
        // Recycle/Reset existing Path before redraw for rebuild and draw
        Path tempLinePath = this.linePath;
        // rewind drops the old segment but keeps the path's storage, so the same object is reused
        // on each rebuild.
        tempLinePath.rewind();

        tempLinePath.moveTo(point0.x, point0.y);
        tempLinePath.lineTo(point1.x, point1.y);

        // Writes the segment's bounding box into bounds; (10,20) to (50,5) gives left 10, top 5,
        // right 50, bottom 20.
        tempLinePath.computeBounds(bounds, true);

        if (triggered) {
            tracker.start();
        } else {
            if (tracker != null) {
                tracker.onEvent(null);
            }
        }

        setCallback(tracker);

        // Prepare the Render Path
        this.linePath = tempLinePath;

        // Cleared before copying so the render path holds only the newest segment.
        renderPath.rewind();
        renderPath.addPath(tempLinePath);

        // Notify the Overlay to invalidate
        overlayLayer.invalidate();
    }

}
