/*
 * Drives the waiting and success visuals of the IVR screen. The constructor finds the views
 * through the activity and loops an animated vector drawable on the waiting image by restarting it
 * from its end callback. playSuccessAnimation stops that loop, scales in the success image while
 * hiding the phone and waiting images, then runs the caller's action shortly afterwards. The
 * activity must have set its layout before this helper is built.
 */
package yoda.ui.login;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.utils.DefaultAnimationListener;

public class IvrAnimationHelper {
    private final ImageView waitingImage;
    private final ImageView phoneImage;
    private View successImage;
    /**
     * Null when the drawable cannot be created; every use checks for this, and in that case the
     * waiting image shows no animation.
     */
    AnimatedVectorDrawableCompat animation;
    private IvrActivity activity;

    public IvrAnimationHelper(IvrActivity activity) {
        this.activity = activity;
        waitingImage = findView(R.id.ivrWaitingImage);
        successImage = findView(R.id.ivrSuccessImage);
        phoneImage = findView(R.id.imagePhone);
        animation = AnimatedVectorDrawableCompat.create(activity, R.drawable.ivr_animation);
        if (animation != null) {
            animation.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    // The restart is posted to the view's queue rather than called inside the end
                    // callback.
                    waitingImage.post(IvrAnimationHelper.this::restartAnimation);
                }
            });
            waitingImage.setImageDrawable(animation);
            animation.start();
        }

    }

    private void restartAnimation() {
        final AnimatedVectorDrawableCompat animation = this.animation;
        if (animation != null) {
            animation.start();
        }
    }

    public <T extends View> T findView(int viewId) {
        return activity.findViewById(viewId);
    }

    /**
     * Adapter that ignores the clicked view and only runs the action.
     */
    private static void runOnClick(Runnable runnable, View v) {
        runnable.run();
    }

    public void setCrossClickListener(Runnable runnable) {
        View crossButton = findView(R.id.crossButton);
        crossButton.setOnClickListener(v -> runOnClick(runnable, v));
    }

    /**
     * The runnable is posted on the waiting image to run 300 ms after the scale-up animation ends.
     */
    void playSuccessAnimation(final Runnable runnable) {
        // success animation
        final Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.show_scale_up);
        fadeIn.setAnimationListener(new DefaultAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (runnable != null) {
                    waitingImage.postDelayed(runnable, 300);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                phoneImage.setVisibility(View.GONE);
                waitingImage.setVisibility(View.GONE);
                successImage.setVisibility(View.VISIBLE);
            }
        });
        final AnimatedVectorDrawableCompat animation = IvrAnimationHelper.this.animation;
        if (animation != null) {
            animation.stop();
        }
        // INVISIBLE keeps the view in the layout but undrawn until the animation starts and makes
        // it VISIBLE; the start itself is posted so it runs on a later main-thread pass.
        successImage.setVisibility(View.INVISIBLE);
        successImage.post(() -> startViewAnimation(fadeIn));
    }

    private void startViewAnimation(Animation fadeIn) {
        successImage.startAnimation(fadeIn);
    }


}
