/*
 * Runs queued height-and-margin animations on Android views one request at a time. enqueue adds
 * requests to a queue created on first use; startQueue removes the head and runs it. Each view
 * reports its end through an advancer that counts completions on the request. When every view has
 * reported, queueAdvancer starts the next request or, once the queue is empty, clears animating
 * and calls the weakly held callback. A completion is reported on a main-looper Handler 300 ms
 * after the animation ends. Reveal types grow views from zero to their measured height; collapse
 * types shrink them to zero and then set them GONE.
 */
package com.lorvinor.olamoneyrest.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ViewAnimationQueue {

    /**
     * Called by the queue after each request, and given by callers to startQueue to hear when the
     * queue drains.
     */
    public interface AnimationCallback {
        void onComplete();
    }

    /**
     * The one advancer shared by every request; it either starts the next pending request or
     * finishes the queue.
     */
    private ViewAnimationQueue.AnimationCallback queueAdvancer = new ViewAnimationQueue.AnimationCallback() {
        @Override
        public void onComplete() {
            if (pending.size() > 0) {
                animating = true;
                runAnimation(pending.remove(), queueAdvancer);
            } else {
                animating = false;

                ViewAnimationQueue.AnimationCallback callback = null;
                // The callback is held weakly. If the caller kept no other reference and it was
                // collected, the drain notice is silently skipped.
                if (pendingCallback != null) {
                    callback = pendingCallback.get();
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    };

    private Context context;
    /**
     * Null until the first enqueue; startQueue treats null as empty.
     */
    private Queue<ViewAnimationQueue.AnimationRequest> pending;
    /**
     * Posts the delayed completions to the main thread, whichever thread the animation listener
     * ran on.
     */
    private Handler handler;
    /**
     * Replaced only when startQueue actually starts a request.
     */
    private WeakReference<ViewAnimationQueue.AnimationCallback> pendingCallback;
    /**
     * Set true by startQueue and queueAdvancer while a request runs. startQueue starts nothing while
     * this is true.
     */
    private boolean animating;

    public ViewAnimationQueue(@NonNull Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing while animating or when nothing is queued; in that case the callback is not
     * stored. A head request that runAnimation rejects, for example one with no views, is still
     * removed from the queue, and animating is reset.
     */
    public void startQueue(ViewAnimationQueue.AnimationCallback callback) {
        if (!animating && pending != null && pending.size() > 0) {
            pendingCallback = callback == null ? null : new WeakReference<>(callback);
            animating = true;
            if (!runAnimation(pending.remove(), queueAdvancer)) {
                animating = false;
            }
        }
    }

    /**
     * durationMs becomes the request's delay, which runAnimation uses as the animation duration; 0
     * selects 500 ms. The views array is kept as passed.
     */
    public void enqueue(@AnimationRequest.REVEAL_TYPES int type, int durationMs, View... views) {

        if(pending == null) {
            pending = new ConcurrentLinkedQueue<>();
        }
        ViewAnimationQueue.AnimationRequest request = new ViewAnimationQueue.AnimationRequest(type, views);
        request.delay = durationMs;
        pending.add(request);
    }

    public void enqueueWithDefaultDelay(@AnimationRequest.REVEAL_TYPES int type, View... views) {
        // A delay of 0 makes runAnimation use 500 ms.
        enqueue(type, 0/*Default delay*/, views);
    }

    private boolean runAnimation(ViewAnimationQueue.AnimationRequest request,
            ViewAnimationQueue.AnimationCallback callback) {
        // Rejected requests return false without ever calling the callback.
        if (request == null || request.views == null || request.views.length == 0 || callback == null) {
            return false;
        }

        // For every animation the View(s) will need to report compeltion of the animation. When
        // all views have reported completion, the callback for the entire step can be called to
        // advance the queue.
        ViewAnimationQueue.AnimationCallback advancer = () -> {
            // A request with 3 views raises completed to 1, 2 and then 3; only the third report
            // advances the queue.
            advanceStep(request, callback);
        };

        // for all views to be animated
        for (View v : request.views) {
            // All views of a request are started within this loop, so they animate at the same
            // time.
            switch (request.type) {
                case AnimationRequest.REVEAL_FADE:
                    //Calculate duration
                    int delayForFadeRevealAnimation = 500;
                    // A REVEAL_FADE request with delay 0 animates for 500 ms, then waits 300 ms
                    // before the view is set GONE, so each view reports after about 800 ms.
                    if(request.delay != 0)
                    {
                        delayForFadeRevealAnimation = request.delay;
                    }

                    //A view that isn't shown reports completion right away
                    if(!v.isShown())
                    {
                        // A view that is not shown counts toward completion without being animated
                        // or having its visibility changed.
                        advancer.onComplete();
                        break;
                    }
                    v.setVisibility(View.VISIBLE);

                    // Margin part of collapsing animation
                    int inittopmargin = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
                    // The casts need MarginLayoutParams; any other params type throws
                    // ClassCastException.
                    final int[] aniframesTopMargin = new int[]{inittopmargin, 0};
                    int initbottommargin = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin;
                    ValueAnimator slideTopMarginAnimator = ValueAnimator.ofInt(aniframesTopMargin);
                    slideTopMarginAnimator.addUpdateListener(valueAnimator -> {
                        //Set new Top Margin
                        collapseTopMargin(v, valueAnimator);
                    });
                    ValueAnimator slideBottomMarginAnimator = ValueAnimator.ofInt(initbottommargin,0);
                    slideBottomMarginAnimator.addUpdateListener(valueAnimator -> collapseBottomMargin(v, valueAnimator));

                    // Height part of fading animation
                    ValueAnimator fadeHeightAnimator = ValueAnimator.ofInt(v.getMeasuredHeight(), 0);
                    fadeHeightAnimator.addUpdateListener(valueAnimator -> {
                        fadeHeight(v, valueAnimator);
                    });

                    AnimatorSet animatorSet = new AnimatorSet();                          //Create new set
                    animatorSet.setDuration(delayForFadeRevealAnimation);                            //Set the duration of the animation
                    // Top margin, bottom margin and height shrink to 0 together over the same
                    // duration.
                    animatorSet.playTogether(slideBottomMarginAnimator, fadeHeightAnimator, slideTopMarginAnimator); //Run height, top and bottom margin animation together
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The view is hidden 300 ms after the end and only then reports
                            // completion. onAnimationCancel reports nothing.
                            handler.postDelayed(() -> {
                                hideView(v, advancer);
                            }, 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        // After hiding, the layout params keep the zero height and margins.
                        private void hideView(View v, ViewAnimationQueue.AnimationCallback advancer) {
                            v.setVisibility(View.GONE);
                            advancer.onComplete();
                        }
                    });
                    animatorSet.start();
                    break;
                // Like REVEAL_FADE but only the height collapses; the margins are untouched.
                case AnimationRequest.COLLAPSE_HEIGHT:
                    //Calculate duration
                    int delayForCollapseHeightAnimation = 500;
                    if(request.delay != 0)
                    {
                        delayForCollapseHeightAnimation = request.delay;
                    }

                    //A view that isn't shown reports completion right away
                    if(!v.isShown())
                    {
                        advancer.onComplete();
                        break;
                    }
                    v.setVisibility(View.VISIBLE);

                    //Collapse height
                    ValueAnimator collapseHeightAnimator = ValueAnimator.ofInt(v.getMeasuredHeight(), 0);
                    // Shrinks from the height measured in the last layout pass down to 0.
                    collapseHeightAnimator.addUpdateListener(valueAnimator -> {
                        collapseHeight(v, valueAnimator);
                    });
                    collapseHeightAnimator.setDuration(delayForCollapseHeightAnimation);
                    collapseHeightAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            handler.postDelayed(()->{
                                hideView(v, advancer);
                            }, 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        private void hideView(View v, ViewAnimationQueue.AnimationCallback advancer) {
                            v.setVisibility(View.GONE);
                            advancer.onComplete();
                        }
                    });
                    collapseHeightAnimator.start();
                    break;

                // Unlike the collapse types, there is no isShown check, so a view under a hidden
                // parent is still animated.
                case AnimationRequest.REVEAL_EXPAND:
                    // Measure the view's natural height, which isn't known while it is GONE

                    //Calculate duration
                    int delayForRevealExpandAnimation = 500;
                    if(request.delay != 0)
                    {
                        delayForRevealExpandAnimation = request.delay;
                    }

                    v.setVisibility(View.VISIBLE);
                    // Measures at the exact screen width with an unspecified height, so the target
                    // assumes the view spans the full display width. With no context, the current
                    // layout height value is used as the target.
                    if (context != null) {
                        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        v.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.EXACTLY), heightSpec);
                        v.getLayoutParams().height = v.getMeasuredHeight();
                    }

                    // For a measured height of 240 px and delay 0, the height grows from 0 to 240
                    // over 500 ms.
                    ValueAnimator heightAnimator = ValueAnimator.ofInt(0, v.getLayoutParams().height);
                    heightAnimator.addUpdateListener(valueAnimator -> {
                        expandHeight(v, valueAnimator);
                    });

                    heightAnimator.setDuration(delayForRevealExpandAnimation);
                    heightAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // No hiding step: the view stays VISIBLE at full height, and
                            // completion is reported 300 ms after the end.
                            handler.postDelayed(() -> advancer.onComplete(), 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    heightAnimator.start();
                    break;

                // There is no isShown check here either; the view is measured the same way as in
                // REVEAL_EXPAND.
                case AnimationRequest.REVEAL_SLIDE_UP:
                    //Calculate duration
                    int delayForRevealSlideUpAnimation = 500;
                    if(request.delay != 0)
                    {
                        delayForRevealSlideUpAnimation = request.delay;
                    }

                    //Slide up
                    v.setVisibility(View.VISIBLE);

                    if (context != null) {
                        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        v.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.EXACTLY), heightSpec);
                        v.getLayoutParams().height = v.getMeasuredHeight();
                    }
                    // Margin part of slide animation
                    int initViewTopMargin = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
                    // The margins are read after measuring and animate from 0 back to their
                    // current values, so a margin that REVEAL_FADE already collapsed to 0 stays 0.
                    final int[] aniFramesMargin = new int[] {0, initViewTopMargin};
                    int bottomMarginInit = ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin;
                    ValueAnimator slideUpAnimator = ValueAnimator.ofInt(aniFramesMargin);
                    slideUpAnimator.addUpdateListener(animation -> {
                        //Set new Top Margin
                        expandTopMargin(v, animation);
                    });
                    ValueAnimator slideBottomMarginAnimator2 = ValueAnimator.ofInt(0, bottomMarginInit);
                    slideBottomMarginAnimator2.addUpdateListener(animation -> expandBottomMargin(v, animation));

                    // Height part of slide up animation
                    ValueAnimator slideHeightAnimator = ValueAnimator.ofInt(0, v.getMeasuredHeight());
                    slideHeightAnimator.addUpdateListener(valueAnimator -> {
                        //Set height
                        slideHeight(v, valueAnimator);
                    });

                    AnimatorSet slideUpAnimatorSet = new AnimatorSet();                          //Create new set
                    slideUpAnimatorSet.setDuration(delayForRevealSlideUpAnimation);                            //Set the duration of the animation
                    // Top margin, height and bottom margin grow together over the same duration.
                    slideUpAnimatorSet.playTogether(slideUpAnimator, slideHeightAnimator, slideBottomMarginAnimator2);
                    slideUpAnimatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            handler.postDelayed(() -> advancer.onComplete(), 300);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    slideUpAnimatorSet.start();
                    break;

                // The type is the same for every view, so an unknown type returns false at the
                // first view, before anything is animated.
                default:
                    return false;
            }
        }

        // True means completion will be reported later through the callback.
        return true;
    }

    /**
     * completed is never reset, so each request can be run only once.
     */
    private static void advanceStep(ViewAnimationQueue.AnimationRequest request,
            ViewAnimationQueue.AnimationCallback callback) {
            ++request.completed;
            if (request.views.length == request.completed) {
                callback.onComplete();
            }
        }

    /**
     * One queue step: the views to animate, the reveal type, the duration and the count of views
     * that have reported.
     */
    private static final class AnimationRequest {

        // Slide the vertical margins open and expand the height to reveal the view.
        static final int REVEAL_SLIDE_UP = 104;

        // Collapse the vertical margins and the height, then hide the view.
        static final int REVEAL_FADE = 105;

        // Use expand to reveal the view
        static final int REVEAL_EXPAND = 100;

        // Collapse the height, then hide the view.
        static final int COLLAPSE_HEIGHT = 101;

        /**
         * Lets lint restrict the int type parameters of enqueue and the constructor to these four
         * values.
         */
        @IntDef({REVEAL_SLIDE_UP, REVEAL_FADE, REVEAL_EXPAND, COLLAPSE_HEIGHT})
        @interface REVEAL_TYPES {
        }

        private View[] views;
        private int type;
        /**
         * Compared with views.length in advanceStep to decide when the step is done.
         */
        private int completed;
        /**
         * Animation duration in milliseconds; 0 selects the 500 ms default.
         */
        private int delay;

        protected AnimationRequest(@REVEAL_TYPES int type, View... views) {
            this.views = views;
            this.type = type;
        }

    }

    /* ********************** Helper functions for animation ********************** */
    private static void fadeHeight(View v, ValueAnimator animation) {
        // Each helper copies the animator's current int into one layout field and calls
        // setLayoutParams, so the view is laid out again on every frame.
        int val = (Integer) animation.getAnimatedValue();                   //Value derived from the animation
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();      //Layout param of the view
        layoutParams.height = val;                                      //Reduce height
        v.setLayoutParams(layoutParams);
    }

    private static void expandHeight(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();      //Layout param of the view
        layoutParams.height = val;                                      //Increase height
        v.setLayoutParams(layoutParams);
    }

    private static void expandTopMargin(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();                   //Value derived from the animation
        // The margin helpers need MarginLayoutParams, as in runAnimation.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();   //Layout param of the view
        layoutParams.topMargin = val;                                   //Increase top margin
        v.setLayoutParams(layoutParams);
    }

    private static void collapseTopMargin(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();                   //Value derived from the animation
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();   //Layout param of the view
        layoutParams.topMargin = val;                                   //Reduce top margin
        v.setLayoutParams(layoutParams);
    }

    private static void expandBottomMargin(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();               //Value derived from the animation
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams(); //Layout param of the view
        layoutParams.bottomMargin = val;                                //Increase bottom margin
        v.setLayoutParams(layoutParams);
    }

    private static void collapseBottomMargin(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();               //Value derived from the animation
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams(); //Layout param of the view
        layoutParams.bottomMargin = val;                                //Reduce bottom margin
        v.setLayoutParams(layoutParams);
    }

    private static void slideHeight(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();      //Layout param of the view
        layoutParams.height = val;                                      //Increase height
        v.setLayoutParams(layoutParams);
    }

    private static void collapseHeight(View v, ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();                   //Value derived from the animation
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();      //Layout param of the view
        layoutParams.height = val;                                      //Reduce height
        v.setLayoutParams(layoutParams);
    }
}
