package com.syrolin.platform.servicediscovery;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The overlay laid over the status bar in kiosk mode: it takes every touch, so the status bar can't be pulled
 * down.
 */
public class StatusBarBlocker extends ViewGroup {

    public StatusBarBlocker(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
