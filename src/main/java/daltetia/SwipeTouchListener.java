/*
 * Turns raw touch events on a view into vertical swipe and single-tap callbacks. onTouch hands
 * every event to a GestureDetector driven by the inner listener and returns the detector's answer.
 * The listener classifies flings and taps and calls the three empty public hooks, which a subclass
 * overrides to react.
 */
package daltetia;

public class SwipeTouchListener implements android.view.View.OnTouchListener {
    private android.view.GestureDetector gestureDetector;

    public SwipeTouchListener(android.content.Context context) {
        gestureDetector = new android.view.GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeDown() {
    }

    public void onSwipeUp() {
    }

    public void onSingleTap() {
    }

    private final class GestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(android.view.MotionEvent e) {
            // Claiming the down event keeps the GestureDetector tracking the gesture; returning
            // false here would stop later fling and tap callbacks from arriving.
            return true;
        }

        @Override
        public boolean onFling(android.view.MotionEvent upEvent, android.view.MotionEvent downEvent, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // GestureDetector passes the first (down) event before the current one, so these
                // deltas are current minus start. Example: start y=200, end y=350, x moving by 30,
                // velocityY 500 gives deltaY 150, so onSwipeDown fires.
                float deltaY = downEvent.getY() - upEvent.getY();
                float deltaX = downEvent.getX() - upEvent.getX();
                // only mostly vertical flings beyond the distance and velocity thresholds count
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    if (Math.abs(deltaY) > 100 && Math.abs(velocityY) > 100) {
                        if (deltaY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception ex) {
                // ignored
            }
            return result;
        }

        @Override
        public boolean onSingleTapUp(android.view.MotionEvent e) {
            onSingleTap();
            return super.onSingleTapUp(e);
        }
    }
}
