/*
 * Draws map markers as bitmaps on a software-rendered view. addMarker stores a marker's screen
 * point from projection.b and makes this view the marker's listener. updateProjection recomputes
 * the stored points. Both invalidate, so onDraw repaints the icons centred on their points, and a
 * marker's removal callback drops it from the list.
 */
package com.lorvinor.customer.ui.widgets.mapoverlays.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.google.android.m4b.maps.g_2;

import java.util.ArrayList;
import java.util.List;

public class OverlayView extends View implements OverlayMarker.MarkerListener {
    private final Object lock = new Object();

    private List<OverlayMarker> markers;

    public OverlayView(Context context) {
        super(context);
        initView();
    }

    private void drawMarkers(Canvas canvas) {
        if (markers == null || markers.size() <= 0) return;

        for (OverlayMarker marker : markers) {
            if (marker.getScreenPoint() == null) return;
            Point pos = new Point();

            // Subtracting half the icon size centres the bitmap on the point: a point of (100,
            // 200) with a 40 by 60 icon is drawn at (80, 170).
            pos.x = marker.getScreenPoint().x - marker.getIcon().getWidth() / 2;
            pos.y = marker.getScreenPoint().y - marker.getIcon().getHeight() / 2;
            canvas.drawBitmap(marker.getIcon(), pos.x, pos.y, null);
        }
    }

    private void initView() {
        // Enable software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        markers = new ArrayList<OverlayMarker>();
    }

    @Override
    public void onMarkerRemoved(OverlayMarker marker) {
        // Reached through OverlayMarker.remove once addMarker has set this view as the listener;
        // invalidate then repaints without the marker.
        markers.remove(marker);
        invalidate();
    }

    public void addMarker(OverlayMarker marker, g_2 projection) {
        marker.setScreenPoint(projection.b(marker.getLatLng()));
        marker.setListener(this);
        markers.add(marker);
        invalidate();
    }

    /**
     * Utility function to convert latlngs into screen points using the projection
     */
    public void updateProjection(g_2 projection) {
        // Within this view, screen points are set only here and in addMarker, so drawn positions
        // follow the last projection passed in.
        for (OverlayMarker marker : markers) {
            marker.setScreenPoint(projection.b(marker.getLatLng()));
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            drawMarkers(canvas);
        }
    }

}
