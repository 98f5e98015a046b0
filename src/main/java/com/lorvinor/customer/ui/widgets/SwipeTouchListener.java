package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns mostly vertical flings on a view into onSwipeUp or onSwipeDown with that view; subclasses
 * override the empty hooks they need.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private View touchedView;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeDown(View v) {
    }

    public void onSwipeUp(View v) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is required, otherwise GestureDetector never reports the
            // fling that follows it.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            if (downEvent == null) {
                return false;
            }
            // End minus start: a positive deltaY is a downward swipe.
            float deltaY = upEvent.getY() - downEvent.getY();
            float deltaX = upEvent.getX() - downEvent.getX();
            // Only mostly vertical flings beyond the distance and velocity thresholds count.
            if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(deltaY) > 100 && Math.abs(velocityY) > 100) {
                if (deltaY > 0) {
                    onSwipeDown(touchedView);
                } else {
                    onSwipeUp(touchedView);
                }
            }
            return false;
        }
    }
}
