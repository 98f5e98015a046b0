/*
 * Turns vertical flings on a view into expanding or collapsing the BrowseActivity's sliding pane,
 * and records the result in BrowseActivity.isPlayerExpanded. Every touch event is passed to one
 * GestureDetector.
 */
package com.syrolin.playsdk.uidesign.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syrolin.playsdk.uidesign.BrowseActivity;

/**
 * Swipes on the player: up opens the full player pane, down closes it.
 */
public class SlidingPaneTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SlidingPaneTouchListener(final BrowseActivity activity) {
        detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector follow the rest of the gesture; without
                // this no fling would be reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings with no start event, or more sideways than vertical, are ignored and not
                // consumed, e.g. velocityY 300 with velocityX 500.
                if (e1 == null || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                // Screen y grows downward, so an end point above the start is an upward swipe.
                if (e2.getY() < e1.getY()) {
                    activity.expandSlidingPane();
                    BrowseActivity.isPlayerExpanded = true;
                } else {
                    activity.collapseSlidingPane();
                    BrowseActivity.isPlayerExpanded = false;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view consumes whatever the detector handled, which includes every down event.
        return detector.onTouchEvent(event);
    }
}
