/*
 * Measures the map view once, on its next layout, by taking its global visible rectangle, and then
 * derives edge offsets against that rectangle through updateInsets.
 */
package com.ixtatix.mapsorchestrator.layer.models.camera;

import android.graphics.Rect;
import android.view.View;

import com.ixtatix.mapsorchestrator.utils.ViewUtils;

import kotlin.Unit;

/*
 * Holds the map view's visible area as left/top offsets and right/bottom insets.
 */
public class CameraViewport {
	/**
	 * Null until the first layout pass has run; updateInsets ignores every call made before then.
	 */
	private Rect rect;
	public int left;
	public int top;
	public int rightInset;
	public int bottomInset;

	public CameraViewport(View mapView) {
		ViewUtils.onNextLayout(mapView, this::measureMapView);
	}

    private Unit measureMapView(View mapView) {
		rect = new Rect();
		mapView.getGlobalVisibleRect(rect);
		// The first update passes the rectangle's own edges, so both insets start at zero.
		updateInsets(rect.left, rect.top, rect.right, rect.bottom);
		// The Unit return type only fits the layout callback's function signature; the value
		// handed back is null.
		return null;
	}

    public void updateInsets(int left, int top, int right, int bottom) {
		if (rect != null) {
			this.left = left;
			this.top = top;
			// Insets are measured from the recorded rectangle's edges: rect.right 1080 and right
			// 1000 give rightInset 80.
			rightInset = rect.right - right;
			bottomInset = rect.bottom - bottom;
		}
	}

}
