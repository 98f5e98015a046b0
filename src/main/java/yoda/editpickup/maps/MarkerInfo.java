package yoda.editpickup.maps;

import android.view.View;

import com.google.android.m4b.maps.model.LatLng;

/**
 * What MapOverlay needs to float a marker view over the map: the view itself or a layout to
 * inflate for it (a view wins; layout 0 means none), the point it marks, where on the view that
 * point sits (anchor, as fractions of its width and height) and its margins.
 */
public class MarkerInfo {
    private final View view;
    private final int layoutRes;
    private final LatLng latLng;
    private final float anchorX;
    private final float anchorY;
    private final int marginLeft;
    private final int marginTop;
    private final int marginRight;
    private final int marginBottom;

    public MarkerInfo(View view, int layoutRes, LatLng latLng, float anchorX, float anchorY,
                      int marginLeft, int marginTop, int marginRight, int marginBottom) {
        this.view = view;
        this.layoutRes = layoutRes;
        this.latLng = latLng;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    public View getView() {
        return view;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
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
