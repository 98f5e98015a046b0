/*
 * Inflates a pickup pin layout and wraps its Lottie loader view, which is looked up and set up
 * only on the first getOrCreatePinView call, so getLoaderView returns null before that. The loader
 * loops without end until it is cancelled, either by stopLoader or at the end of a loop once
 * setRepeatState has flagged a pending stop. Each cancel moves the animation to its final frame,
 * and a loop-end stop can also notify the listener.
 */
package yoda.rearch.core.rideservice.discovery;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

public class PickupLoaderPin {

    private LottieAnimationView loaderView;
    private View                pinView = null;
    private PickupLoaderListener listener;

    private boolean repeatPending;
    private boolean notifyOnRepeat;

    private boolean pendingRestart;

    public interface PickupLoaderListener {
        void onLoaderRepeat();
    }

    /**
     * If no inflater is returned, pinView stays null and getOrCreatePinView returns null without
     * ever creating the loader.
     */
    public PickupLoaderPin(Context context, PickupLoaderListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            pinView = inflater.inflate(R.layout.pickup_loader_pin, null);
        }
        this.listener = listener;
    }

    public void stopLoader() {
        if (loaderView != null) {
            loaderView.cancelAnimation();
        }
    }

    public LottieAnimationView getLoaderView() {
        return loaderView;
    }

    public View getOrCreatePinView() {

        // The loaderView null check makes the lookup and the listener registration happen once per
        // instance.
        if (loaderView == null && ObjectsUtils.isNonNull(pinView)) {
            loaderView = pinView.findViewById(R.id.pickup_loader_view);
            loaderView.setRepeatCount(ValueAnimator.INFINITE);
            loaderView.setVisibility(View.VISIBLE);
            loaderView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (ObjectsUtils.isNonNull(loaderView)) {
                        // Progress 1 leaves the pin showing the last frame after any cancel.
                        loaderView.setProgress(1.f);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // stop at the end of a loop once a stop was requested
                    if (repeatPending) {
                        pendingRestart = false;
                        if (ObjectsUtils.isNonNull(loaderView)) {
                            loaderView.cancelAnimation();
                            // The listener is told only after the animation has been cancelled,
                            // and only when notifyOnRepeat was set.
                            if (notifyOnRepeat) {
                                listener.onLoaderRepeat();
                            }
                        }
                    }
                }
            });
        }

        return this.pinView;
    }

    public void setPendingRestart(boolean pendingRestart) {
        this.pendingRestart = pendingRestart;
    }

    /**
     * Both flags are read at the next loop boundary, not applied immediately.
     */
    public void setRepeatState(boolean repeatPending, boolean notifyOnRepeat) {
        this.repeatPending = repeatPending;
        this.notifyOnRepeat = notifyOnRepeat;
    }
}
