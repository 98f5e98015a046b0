package yoda.rearch.map;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.ui.widgets.mapoverlays.AnimatedOverlayView;

/**
 * Options for an arc between two points; setters return this for chaining. Points and style stay
 * null until set, and visible defaults to true.
 */
public class ArcOptions {
    private LatLng startPoint, endPoint;
    private AnimatedOverlayView.OverlayStyle        style;
    private boolean                        visible = true;

    public ArcOptions setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ArcOptions setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public AnimatedOverlayView.OverlayStyle getStyle() {
        return style;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public boolean isVisible() {
        return visible;
    }

    public ArcOptions setStyle(AnimatedOverlayView.OverlayStyle style) {
        this.style = style;
        return this;
    }
    public ArcOptions setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }
}
