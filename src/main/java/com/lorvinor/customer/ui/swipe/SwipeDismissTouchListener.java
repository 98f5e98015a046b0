/*
 * Implements swipe-to-dismiss as a touch listener on one view. A down event starts a
 * VelocityTracker only when canDismiss allows it, and the later move, up and cancel events act
 * only while that tracker exists. Moves past the touch slop that are mostly horizontal become a
 * swipe, which drags and fades the view. On release, the distance or the fling decides between
 * sliding back and sliding out; sliding out ends in performDismiss, which collapses the view and
 * calls onDismiss. resetTracking clears the gesture state after every tracked up or cancel.
 */
package com.lorvinor.customer.ui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets the user swipe a view sideways to dismiss it. The view follows the finger and fades; let
 * go past half its width, or flung fast enough the same way, it slides out, collapses, and the
 * callbacks are told. Otherwise it slides back. The callbacks decide whether the view may go at
 * all.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /** Whether the view may be swiped away, and what to do once it is. */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    /**
     * Starts at 1 rather than 0 so that the divisions by the width cannot divide by zero before
     * layout.
     */
    private int viewWidth = 1;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The slop, signed with the swipe's direction, is taken off the drag so the view does not jump
     * by the slop when the swipe begins.
     */
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    /**
     * The horizontal drag of the current swipe, used to offset each incoming event; it is zero
     * when no swipe is tracked.
     */
    private float translationX;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.slop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The platform's short animation duration in milliseconds, used for every slide, fade and
        // collapse here.
        this.animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is read relative to the screen, since the view itself moves under the finger.
        event.offsetLocation(translationX, 0);
        // Below 2 means the view had no real width yet, so the width is read again on each event
        // until layout gives one.
        if (viewWidth < 2) {
            viewWidth = view.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
                // Without the tracker every later event of this gesture is ignored, so a view the
                // callbacks refuse can never be swiped.
                if (callbacks.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returns false so the view still receives the press and can handle a plain tap.
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 give velocities in pixels per second, the same units as the fling
                // limits from ViewConfiguration.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: on a view 400 pixels wide, a drag of -250 is past half the width
                // (200), so the view leaves to the left.
                if (Math.abs(deltaX) > viewWidth / 2f && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only in the direction the view was already dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The side comes from the fling velocity. When the fling runs against the
                    // drag, dismiss is already false and this value goes unused.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // The view slides a full width to the chosen side while fading out, and only when
                // that finishes is it collapsed.
                if (dismiss) {
                    view.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss();
                                }
                            });
                } else if (swiping) {
                    // A drag that stayed short and slow slides back and becomes opaque again. A
                    // plain tap never became a swipe, so it leaves the view untouched.
                    view.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(animationTime)
                            .setListener(null);
                }
                // Runs for every tracked up event, dismissed or not, so the next down event starts
                // clean.
                resetTracking();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // A cancelled gesture always slides back, even if it had passed the dismiss
                // distance.
                view.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(animationTime)
                        .setListener(null);
                resetTracking();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts when the horizontal drag passes the slop and the vertical drag is
                // under half of it. With a slop of 16, a move of 30 across and 10 down starts one,
                // while 30 across and 20 down does not.
                if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = (deltaX > 0 ? slop : -slop);
                    // Stops a scrolling parent from taking over the gesture once the swipe has
                    // begun.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // Tells the view the press is over, so a swipe is never also a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    translationX = deltaX;
                    view.setTranslationX(deltaX - swipingSlop);
                    // Alpha falls twice as fast as the drag and is clamped to 0..1. On a 400 pixel
                    // view a drag of 100 gives 0.5, and from 200 on the view is fully transparent.
                    view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consumes the move so the view does not treat the drag as its own press.
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the tracker to the platform's pool and clears the drag, so a later down event cannot
     * see stale positions.
     */
    private void resetTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        translationX = 0;
        downX = 0;
        downY = 0;
        swiping = false;
    }

    /** Collapses the swiped-out view to no height, then tells the callbacks and restores it. */
    private void performDismiss() {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        // The height shrinks to 1 pixel over the same short duration as the slide.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callbacks are told while the view is still collapsed and transparent. Only
                // then is it restored to full alpha, no offset and its first height, so a view
                // that is reused comes back ready to show.
                callbacks.onDismiss(view, token);
                view.setAlpha(1f);
                view.setTranslationX(0);
                params.height = originalHeight;
                view.setLayoutParams(params);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the layout params and sets them
                // again, so the parent lays the view out at the new height.
                params.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
