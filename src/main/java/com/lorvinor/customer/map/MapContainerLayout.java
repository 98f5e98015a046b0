package com.lorvinor.customer.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the map view and gives every touch to the touch handler first; a touch it handles never
 * reaches the map.
 */
public class MapContainerLayout extends FrameLayout {
    private final MapTouchHandler touchHandler;

    public MapContainerLayout(Context context, MapTouchHandler touchHandler) {
        super(context);
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (touchHandler != null && touchHandler.onInterceptTouch(ev)) || super.dispatchTouchEvent(ev);
    }
}
