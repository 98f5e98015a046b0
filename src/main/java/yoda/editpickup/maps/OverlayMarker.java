package yoda.editpickup.maps;

import android.view.View;

import com.google.android.m4b.maps.model.LatLng;

/**
 * A marker view that MapOverlay floats over the map: the view, the point it marks, the anchor
 * (fractions of the view's width and height that sit on the point; the bottom centre, 0.5 and 1,
 * until set) and its margins.
 */
public class OverlayMarker {
    private final View view;
    private LatLng latLng;
    private float anchorX = 0.5f;
    private float anchorY = 1f;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public OverlayMarker(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }
}
