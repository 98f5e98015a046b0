package com.lorvinor.customer.map.utils;

import android.content.Context;

import com.google.android.m4b.maps.c_2;
import com.lorvinor.customer.map.MapTouchHandler;
import com.lorvinor.customer.map.MapZoomListener;

import yoda.rearch.map.MarkerViewListener2;
import yoda.rearch.map.utils.ZoomGestureHandler;

/**
 * The map's touch handler: the pinch and double-tap zoom gestures of ZoomGestureHandler, told to
 * a MapZoomListener.
 */
public class MapTouchController extends ZoomGestureHandler implements MapTouchHandler {

    public MapTouchController(Context context) {
        super(context);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        setClickEnabled(enabled);
    }

    @Override
    public void setZoomListener(MapZoomListener listener) {
        setListener(new MarkerViewListener2() {
            @Override
            public void onZoomStart() {
                listener.W0();
            }

            @Override
            public void onZoomEnd() {
                listener.N0();
            }

            @Override
            public void onClick(c_2.a_2 callback) {
                listener.onZoomIn(callback);
            }

            @Override
            public void onZoom(float zoom) {
                listener.onZoom(zoom);
            }

            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragEnd() {
            }
        });
    }
}
