/*
 * A RelativeLayout drawn over a map that hosts ordinary Android views as markers pinned to map
 * coordinates. addMarker takes a MarkerInfo, uses its view or else inflates its layout resource,
 * and copies position, anchor and margins into an OverlayMarker. The view is added hidden, then
 * positioned and shown in a posted callback. Placement projects each marker's LatLng to a screen
 * Point through the MapController, which must be supplied with setMapPresenter before markers can
 * be added or placed. Added markers are kept in a list so refreshMarkers can re-place all of them.
 */
package yoda.editpickup.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.map.MapController;

import java.util.ArrayList;
import java.util.List;

public class MapOverlay extends RelativeLayout {
    private List<OverlayMarker> markers;
    private MapController mapPresenter;

    public MapOverlay(Context context) {
        super(context);
        initMarkerList();
    }

    public MapOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarkerList();
    }

    private void initMarkerList() {
        markers = new ArrayList<>();
    }

    private OverlayMarker createFromResource(MarkerInfo markerInfo) {
        return createMarker(markerInfo, inflateView(markerInfo.getLayoutRes()));
    }

    private OverlayMarker createFromView(MarkerInfo markerInfo) {
        return createMarker(markerInfo, markerInfo.getView());
    }

    /**
     * Returns null with a logged error when no presenter is set, and also returns null when
     * MarkerInfo supplies neither a view nor a nonzero layout resource.
     */
    public OverlayMarker addMarker(MarkerInfo markerInfo) {
        if (mapPresenter != null)
            return buildMarker(markerInfo);
         else
            warnNoPresenter();
        return null;
    }

    public void setMapPresenter(MapController mapPresenter) {
        this.mapPresenter = mapPresenter;
    }

    private OverlayMarker buildMarker(MarkerInfo markerInfo) {
        OverlayMarker marker = null;
        // A supplied view takes precedence over a layout resource; a resource id of 0 counts as
        // none.
        if (markerInfo.getView() != null)
            marker = createFromView(markerInfo);
        else if (markerInfo.getLayoutRes() != 0)
            marker = createFromResource(markerInfo);
        // Only markers that were actually created are tracked, so the list used by refreshMarkers
        // holds no nulls.
        if(marker != null)
            markers.add(marker);
        return marker;
    }

    private void warnNoPresenter() {
        Log.e("MapOverlay", "Please use setMapPresenter(final GoogleMap mapPresenter) to update marker position");
    }

    private OverlayMarker createMarker(MarkerInfo markerInfo, View view) {
        if(view == null)
            return null;
        OverlayMarker marker = new OverlayMarker(view);
        applyMarkerInfo(markerInfo, marker);
        attachView(marker, view);
        return marker;
    }

    private void applyMarkerInfo(MarkerInfo markerInfo, OverlayMarker marker) {
        // Without a LatLng, anchor and margins are also left unset on the marker.
        if (markerInfo.getLatLng() != null) {
            marker.setLatLng(markerInfo.getLatLng());
            marker.setAnchor(markerInfo.getAnchorX(), markerInfo.getAnchorY());
            marker.setMargins(markerInfo.getMarginLeft(), markerInfo.getMarginTop(), markerInfo.getMarginRight(), markerInfo.getMarginBottom());
        }
    }

    private void attachView(OverlayMarker marker, View view) {
        // A view may have only one parent, so it is detached from any earlier one before addView.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        // Kept invisible until the posted callback has placed it, since anchoring needs the
        // measured size.
        view.setVisibility(INVISIBLE);
        addView(view);
        view.post(() -> {
            layoutMarker(marker);
            view.setVisibility(VISIBLE);
        });
    }

    private void layoutMarker(OverlayMarker marker) {
        View view = marker.getView();
        Point point = projectToPoint(marker.getLatLng());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marker.getMarginLeft(), marker.getMarginTop(), marker.getMarginRight(), marker.getMarginBottom());
        view.setLayoutParams(params);

        if (point != null) {
            // Anchor is a fraction of the view's size: with point.x 200, width 40 and anchorX 0.5,
            // the view's left edge goes to 180, centring it on the point.
            view.setX(point.x - view.getMeasuredWidth() * marker.getAnchorX());
            view.setY(point.y - view.getMeasuredHeight() * marker.getAnchorY());
        }
    }

    private View inflateView(final int resource) {
        // Inflated with no parent; layoutMarker then assigns fresh WRAP_CONTENT params.
        return LayoutInflater.from(getContext()).inflate(resource, null);
    }

    private Point projectToPoint(final LatLng latLng) {
        if (mapPresenter != null && latLng != null)
            return mapPresenter.toScreenLocations(latLng).get(latLng);
         else
            warnNoPresenter();
        return null;
    }

    /**
     * re-layout all markers.
     */
    public void refreshMarkers() {
        if (mapPresenter == null) {
            warnNoPresenter();
            return;
        }
        for (final OverlayMarker marker : markers) {
            layoutMarker(marker);
        }
    }

    /**
     * Removes both the child view and the list entry, so refreshMarkers stops placing it.
     */
    public void removeMarker(final OverlayMarker marker) {
        if (marker != null) {
            removeView(marker.getView());
            markers.remove(marker);
        }
    }

}
