/*
 * Stacks three full-size overlay views (polylines, markers and views) over a map and forwards map
 * and camera callbacks to each. setGoogleMap stores the map weakly and notifies the overlays. The
 * camera handlers do nothing until a live map is held, so they must follow setGoogleMap.
 * cameraState switches to MOVING when a move starts with reason 1, and back to IDLE on the next
 * camera idle.
 */
package com.ixtatix.mapsorchestrator.overlay;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.m4b.maps.GoogleMap;
import com.ixtatix.mapsorchestrator.MoveState;
import com.ixtatix.mapsorchestrator.overlay.contract.GoogleMapHolder;
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil;
import com.ixtatix.mapsorchestrator.overlay.view.MarkerOverlayView;
import com.ixtatix.mapsorchestrator.overlay.view.ViewOverlayView;

import java.lang.ref.WeakReference;

public class OverlayLayout extends FrameLayout implements GoogleMapHolder {

	MoveState cameraState = MoveState.IDLE;

	private PolylineOverlayView polylineView;
	private MarkerOverlayView markerView;
	private ViewOverlayView viewOverlay;

	/**
	 * Weak, so this layout does not keep the map alive; it is null before setGoogleMap, and its
	 * referent can be cleared once the map is collected.
	 */
	private WeakReference<GoogleMap> mapReference;

	public OverlayLayout(@NonNull Context context) {
		super(context);

		initOverlays(context);
	}

	private void initOverlays(Context context) {

		// -1 is MATCH_PARENT for width and height, so every overlay covers the whole layout; all
		// three share this one params object.
		LayoutParams lp = new LayoutParams(-1, -1);

		polylineView = new PolylineOverlayView(context);
		polylineView.setLayoutParams(lp);
		polylineView.setMapHost(this);
		// Child order sets drawing order in a FrameLayout: polylines at the bottom, markers above
		// them, and the view overlay on top.
		addView(polylineView);

		markerView = new MarkerOverlayView(context);
		markerView.setLayoutParams(lp);
		markerView.setMapHolder(this);
		addView(markerView);

		viewOverlay = new ViewOverlayView(context);
		viewOverlay.setLayoutParams(lp);
		viewOverlay.setMapHolder(this);
		addView(viewOverlay);

	}

	public void setGoogleMap(GoogleMap googleMap) {
		// The reference is stored before the overlays are told, so any lookup they make through
		// getGoogleMapWeakReference already finds the map.
		mapReference = new WeakReference<>(googleMap);
		markerView.onMapAttached();
		polylineView.onMapReady();
		viewOverlay.onMapAttached();
	}

	public void onCameraIdle() {
		// Skips forwarding when no map was set or the weak reference has been cleared.
		if (mapReference != null && mapReference.get() != null) {
			polylineView.onCameraIdle2();
			markerView.onCameraIdle3();
			viewOverlay.onCameraIdle();
			// Only MOVING is reset, so a layout that was already idle stays IDLE.
			if (cameraState == MoveState.MOVING){
				cameraState = MoveState.IDLE;
			}
		}
	}

	public void onCameraMove(int reason) {
		// Every overlay is told about the move start before the state change, whatever the reason
		// value.
		if (mapReference != null && mapReference.get() != null) {
			polylineView.onCameraMoveStart(reason);
			markerView.setAlphaLevel(reason);
			viewOverlay.onCameraMoveStarted(reason);
			// reason 1 marks the camera as moving
			if (reason == 1) {
				cameraState = MoveState.MOVING;
			}
		}
	}

	public void onCameraMoved3() {
		// Same live-map guard as the other camera handlers; per-frame moves go to all three
		// overlays.
		if (mapReference != null && mapReference.get() != null) {
			LogUtil.logTagged("noddy", "OverlayLayout onCameraMoved()");
			polylineView.onCameraMoved();
			markerView.onCameraMove2();
			viewOverlay.onCameraMove();
		}
	}

	@Override
	public WeakReference<GoogleMap> getGoogleMapWeakReference() {
		return mapReference;
	}

	public MarkerOverlayView getMarkerOverlayView() {
		return markerView;
	}

	public PolylineOverlayView getPolylineOverlayView(){
    return polylineView;
	}

	public ViewOverlayView getViewOverlayView() {
		return viewOverlay;
	}

}
