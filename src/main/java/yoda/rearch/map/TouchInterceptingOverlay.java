/*
 * Marker overlay that offers every touch to a TouchInterceptor first; the projection is set in the
 * constructor, so addMarker works at once.
 */
package yoda.rearch.map;

import android.content.Context;
import android.view.MotionEvent;

public class TouchInterceptingOverlay extends MarkerOverlayLayout {
    private final TouchInterceptor touchInterceptor;


    public TouchInterceptingOverlay(Context context, TouchInterceptor interceptor, ProjectionProvider screenPoint) {
        super(context);
        setMapProjection(screenPoint);
        this.touchInterceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result consumes the event before any child sees it; a null interceptor falls back
        // to normal dispatch.
        return (touchInterceptor != null && touchInterceptor.onInterceptTouch(ev)) || super.dispatchTouchEvent(ev);
    }
}
