package com.lorvinor.customer.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and hands every touch to its {@link MapTouchHandler} first; the map view
 * gets only the touches the handler leaves.
 */
public class MapContainerLayout extends FrameLayout {

    private final MapTouchHandler touchHandler;

    public MapContainerLayout(Context context, MapTouchHandler touchHandler) {
        super(context);
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchHandler != null && touchHandler.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
