package touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the search bar rows: taps go to onTap, finger down/up to onPress/onRelease,
 * and mostly horizontal flings to onSwipeLeft or onSwipeRight. Subclasses override the empty hooks
 * they need.
 */
public class GestureListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public GestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new Detector());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onPress();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onRelease();
        }
        return gestureDetector.onTouchEvent(event);
    }

    public void onTap() {
    }

    public void onPress() {
    }

    public void onRelease() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class Detector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // The down event must be claimed, or the tap or fling after it is never reported.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
            if (downEvent == null || upEvent == null) {
                return false;
            }
            float deltaX = upEvent.getX() - downEvent.getX();
            float deltaY = upEvent.getY() - downEvent.getY();
            if (Math.abs(deltaX) > Math.abs(deltaY)
                    && Math.abs(deltaX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                if (deltaX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
