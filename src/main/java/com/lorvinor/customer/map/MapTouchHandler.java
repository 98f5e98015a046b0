package com.lorvinor.customer.map;

import yoda.rearch.map.TouchInterceptor;

/**
 * Reads the touches on the map before the map does, and reports zoom gestures to its zoom
 * listener.
 */
public interface MapTouchHandler extends TouchInterceptor {
    void setTouchEnabled(boolean enabled);

    void setZoomListener(MapZoomListener listener);
}
