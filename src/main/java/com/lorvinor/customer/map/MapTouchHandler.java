package com.lorvinor.customer.map;

import android.view.MotionEvent;

/**
 * Sees the touches of the map before the map view does. Returns true from
 * {@link #onTouchEvent(MotionEvent)} for a touch it handled, which the map then does not get.
 */
public interface MapTouchHandler {

    boolean onTouchEvent(MotionEvent event);

    void setTouchEnabled(boolean enabled);

    void setScrollEnabled(boolean enabled);

    void setZoomListener(MapZoomListener listener);
}
