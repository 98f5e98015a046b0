/*
 * Turns raw touch events into zoom calls on a MapGestureListener. A two-finger pinch zooms by the
 * change in finger spread, and a double tap held down and dragged vertically zooms by the change
 * in finger height. onInterceptTouch routes each event by action and passes unhandled ones to a
 * GestureDetector, whose DoubleTapListener sets doubleTapPending and the drag anchor. onDrag,
 * onPinch and endGesture then read and reset these shared flags. setListener must run before any
 * gesture reaches the controller, because those calls have no null check.
 */
package yoda.rearch.map.utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;

import yoda.rearch.map.MapGestureListener;
import yoda.rearch.map.TouchInterceptor;

public class ZoomGestureHandler implements TouchInterceptor {

    /**
     * Minimum event-time gap (ms) between two zoom calls; events that arrive sooner are dropped.
     */
    private static final long ZOOM_EVENT_TIME_GAP = 50L;

    private PointF lastPoint;


    /**
     * Timing limits in ms. Moves in the first 100 after touch down are consumed without zooming. A
     * double tap zooms only if released within 100 of being detected, and double-tap zooms are at
     * least 400 apart.
     */
    private static final long CHECK_PRESS_DURATION = 100L;
    private static final long DOUBLE_TAP_TIME_DURATION = 400L;
    private static final long CHECK_DOUBLE_TAP_DURATION = 100L;

    private GestureDetector gestureDetector;
    private float lastTouchY;
    private float lastSpan;
    private boolean pressing = false;
    private boolean multiTouch = false;
    private long doubleTapTime;
    private boolean interactionDisabled;
    private boolean longPressed;
    private long touchDownTime;
    private boolean doubleTapPending;
    /**
     * While this is true, onInterceptTouch consumes every event; it is set during a double-tap
     * zoom and by setScrollEnabled.
     */
    private boolean animating = false;

    private long lastZoomTime;
    private long lastZoomEventTime;
    private MapGestureListener controller;
    private boolean isDragging;

    public ZoomGestureHandler(Context context) {
        gestureDetector = new GestureDetector(context, new DoubleTapListener());
        lastPoint = new PointF(0, 0);
    }

    @Override
    public void setListener(@NonNull MapGestureListener listener) {
        this.controller = listener;
    }

    // distance between the first two pointers
    private double spanOf(MotionEvent motionEvent) {
        float minX = motionEvent.getX(0);
        float minY = motionEvent.getY(0);

        float maxX = minX;
        float maxY = minY;
        // The loop runs once, for pointer 1, so the result is the diagonal of the box spanning
        // pointers 0 and 1. Callers use it only when at least two pointers are down.
        for (int i = 1; i < 2; i++) {
            float x = motionEvent.getX(i);
            float y = motionEvent.getY(i);
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }

        return Math.sqrt(Math.pow(maxY - minY, 2) + Math.pow(maxX - minX, 2));
    }

    private void triggerDoubleTapZoom() {
        long now = System.currentTimeMillis();
        // For example, a double tap detected at 1000 and released at 1080 passes the 100 ms check,
        // and it fires only if the last double-tap zoom was before 600.
        if (now - doubleTapTime < CHECK_DOUBLE_TAP_DURATION && now - lastZoomTime > DOUBLE_TAP_TIME_DURATION) {
            // Set before onClick so events are consumed until either callback method clears it.
            animating = true;
            controller.onClick(new com.google.android.m4b.maps.c_2.a_2() {
                @Override public void a() {
                    animating = false;
                }

                @Override public void b() {
                    animating = false;
                }
            });
            lastZoomTime = now;
        }
    }

    // zoom change as the base-1.55 logarithm of the position ratio
    private float zoomStep(float currentPos, float anchorPos) {
        // For example, a span growing from 100 to 155 gives +1, and one shrinking to 50 gives
        // about -1.58. For a drag, moving the finger down raises Y, the ratio and the zoom.
        return (float)(Math.log(currentPos/anchorPos)/Math.log(1.55));

    }

    private boolean onPinch(MotionEvent me) {
        if (me.getEventTime() - lastZoomEventTime < ZOOM_EVENT_TIME_GAP) {
            return false;
        }
        lastZoomEventTime = me.getEventTime();

        float span = (float) spanOf(me);
        float zoom = zoomStep(span, lastSpan);
        controller.onZoom(zoom);
        // Updated only after a zoom is sent, so the change from dropped events is still counted by
        // the next accepted one.
        lastSpan = span;
        return true;
    }

    private boolean onDrag(MotionEvent me) {
        boolean handled = true;
        // In the first 100 ms after touch down, or during multitouch, the move is returned as
        // handled without zooming, so it never reaches the GestureDetector.
        if (!multiTouch && System.currentTimeMillis() - touchDownTime >= CHECK_PRESS_DURATION) {

            // A plain hold-and-move with no double tap only marks pressing and returns false,
            // leaving the event to the GestureDetector. Once pressing is set, onLongPress no
            // longer sets longPressed.
            if (!doubleTapPending && !isDragging) {
                if (!pressing) {
                    pressing = true;
                    longPressed = false;
                }
                return false;
            }

            // On the first move of a double-tap drag, onZoomStart is sent once, because
            // doubleTapPending is cleared just below and isDragging keeps later moves on this
            // path.
            if (doubleTapPending) {
                controller.onZoomStart();
            }

            isDragging = true;
            doubleTapPending = false;

            if (me.getEventTime() - lastZoomEventTime < ZOOM_EVENT_TIME_GAP) {
                return false;
            }

            float currentY = me.getY();
            // Skips positions at or above the view's top edge, which would make the logarithm in
            // zoomStep undefined.
            if (currentY<=0) {
                return true;
            }
            float zoom = zoomStep(currentY, lastTouchY);

            controller.onZoom(zoom);
            lastZoomEventTime = me.getEventTime();
            // As with lastSpan, the anchor moves only when a zoom is sent.
            lastTouchY = currentY;
        }
        return handled;
    }

    /**
     * A drag ends with onZoomEnd. A double tap that never became a drag zooms on release instead.
     */
    private void endGesture(MotionEvent me) {
        if (isDragging) {
            controller.onZoomEnd();
        }
        // The flags are reset before the double-tap check, so the next gesture starts idle even
        // when a zoom is triggered here.
        pressing = false;
        isDragging = false;
        multiTouch = false;
        if (doubleTapPending) {
            doubleTapPending = false;
            triggerDoubleTapZoom();
        } else if (longPressed) {
            longPressed = false;
        }
        return;
    }

    @Override
    public boolean onInterceptTouch(MotionEvent me) {
        // Checked first, so while animating is set every event is consumed, even when interaction
        // is disabled.
        if (animating){
            return true;
        }

        // Returns before the switch and the GestureDetector, so no gesture state changes while
        // interaction is disabled.
        if (interactionDisabled) {
            return false;
        }


        boolean handled = false;

        switch (MotionEventCompat.getActionMasked(me)) {
            case MotionEvent.ACTION_MOVE:
                // Single-pointer events that repeat the last position are consumed, so they
                // neither zoom nor reach the detector.
                if (me.getPointerCount() == 1 && lastPoint.x == me.getX() ) {
                    if(lastPoint.y == me.getY()) {
                        handled = true;
                        break;
                    }
                }
                lastPoint.x = me.getX();
                lastPoint.y = me.getY();

                // One pointer with multiTouch still set, a finger left after a pinch, takes
                // neither branch and goes to the GestureDetector. It cannot start a drag zoom
                // until endGesture clears multiTouch.
                if (me.getPointerCount() == 1 && !multiTouch) {
                    handled = onDrag(me);
                    break;
                } else if (me.getPointerCount() >= 2) {
                    onPinch(me);
                    handled = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (me.getPointerCount() == 2) {
                    controller.onDragEnd();
                } else if (me.getPointerCount() == 1){
                    endGesture(me);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                lastPoint.x = me.getX();
                lastPoint.y = me.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // Only the second finger seeds lastSpan and starts a pinch, so the first onPinch
                // compares against the starting spread; a third finger clears multiTouch.
                if (me.getPointerCount() == 2) {

                    multiTouch = true;
                    lastSpan = (float) spanOf(me);
                    controller.onDragStart();
                } else {
                    multiTouch = false;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:

                // The count still includes the lifting pointer, so 2 means the pinch is dropping
                // to one finger.
                if (me.getPointerCount() == 2) {
                    controller.onDragEnd();
                }
                break;
        }
        // Anything not consumed above, including every ACTION_DOWN, goes to the GestureDetector so
        // it can recognise double taps and long presses.
        if (!handled) {
            handled =  gestureDetector.onTouchEvent(me);
        }
        return handled;
    }

    @Override
    public void setScrollEnabled(boolean enable) {
        // Passing true makes onInterceptTouch consume every event until it is set back to false or
        // a double-tap zoom callback clears it.
        animating = enable;
    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Detected on the second touch down. doubleTapTime starts the 100 ms release window,
            // and lastTouchY anchors the first drag-zoom step.
            doubleTapPending = true;
            doubleTapTime = System.currentTimeMillis();
            lastTouchY = e.getY();
            return true;
        }

        /**
         * @param e the motion event
         */
        @Override
        public void onLongPress(final MotionEvent e) {
            super.onLongPress(e);
            // Only a hold without movement counts; once onDrag has set pressing or started
            // dragging, the long press is ignored.
            if (!pressing && !isDragging) {
                longPressed = true;
            }
        }
    }

    // region Click handling
    @Override
    public void setClickEnabled(boolean clickEnabled) {
        // Passing true makes onInterceptTouch return false for every event, before any gesture
        // state is updated.
        interactionDisabled = clickEnabled;
    }
}
