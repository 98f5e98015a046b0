package com.lorvinor.customer.map.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.lorvinor.customer.map.MapTouchHandler;
import com.lorvinor.customer.map.MapZoomListener;

/**
 * The map's touch handler. With touch disabled it takes every touch, so the map does not move.
 * With scroll disabled it takes the gestures itself and turns them into zooms about the map's
 * centre (pinch steps and double taps, through the {@link MapZoomListener}), so the pin stays where
 * it is; otherwise the map handles its own gestures.
 */
public class MapTouchController implements MapTouchHandler {

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private MapZoomListener zoomListener;
    private boolean touchEnabled = true;
    private boolean scrollEnabled = true;

    public MapTouchController(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (zoomListener != null) {
                    zoomListener.W0();
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomListener != null) {
                    // A scale factor of 2 is one zoom level.
                    zoomListener.onZoom((float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (zoomListener != null) {
                    zoomListener.N0();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomListener != null) {
                    zoomListener.onZoomIn(null);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return true;
        }
        if (scrollEnabled) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public void setZoomListener(MapZoomListener listener) {
        zoomListener = listener;
    }
}
