package daltetia.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvinor.customer.daltetia.AnimRes;
import com.lorvinor.customer.daltetia.DrawableRes;

/**
 * Lottie view that can show a scaled-down placeholder while a new animation is loaded and restores the target scale
 * once playback starts.
 */


public class CustomLottieAnimationView extends LottieAnimationView {


    /**
     * The placeholder is drawn at 0.4 of full size. The start callback of playback restores the
     * target scale of 1.
     */
    private float initialScaleX = 0.4f, initialScaleY = 0.4f, targetScaleX = 1f, targetScaleY = 1f;
    /**
     * setAnimation only records the requested id. The resource is loaded on the next play, and
     * only when it differs from the one already loaded.
     */
    private int requestedAnimationRes, loadedAnimationRes;

    public CustomLottieAnimationView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLottieAnimationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The placeholder's view animation is cleared first so it cannot keep changing the view after
     * the target scale is restored.
     */
    private void resetToTarget() {
        clearAnimation();
        setScale(targetScaleX, targetScaleY);
    }

    private void setScale(float targetScaleX, float targetScaleY) {
        setScaleX(targetScaleX);
        setScaleY(targetScaleY);
    }

    private void showPlaceholder() {
        setImageResource(DrawableRes.lottiePlaceholder);
        startAnimation(AnimationUtils.loadAnimation(getContext(), AnimRes.placeholderAnimation));
        setScale(initialScaleX, initialScaleY);
    }

    /**
     * Loads if needed and starts playback, then adds a listener. On start it restores full
     * scale, and on end it removes all animator listeners.
     */
    private void runAnimation(final boolean asLoop) {
        setAndPlayLottieAnimation(asLoop);
        addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                resetAnimationFromCallback(CustomLottieAnimationView.this);

            }
        });
    }

    private void setAndPlayLottieAnimation(boolean asLoop) {
        // Only load the animation again when a different resource was requested
        if (loadedAnimationRes != requestedAnimationRes) {
            // Only the looping path through playback shows the placeholder. stopAnimation loads without
            // one.
            if (asLoop) {
                showPlaceholder();
            }
            super.setAnimation(requestedAnimationRes);
            loadedAnimationRes = requestedAnimationRes;
        }
        super.playAnimation();
    }

    /**
     * Goes through the same load-and-play path as w, only without the placeholder.
     */
    public void stopAnimation() {
        runAnimation(false);
    }

    @Override
    public void setAnimation(int res) {
        requestedAnimationRes = res;
    }

    @Override
    public void w() {
        runAnimation(true);
    }

    static void resetAnimationFromCallback(CustomLottieAnimationView sps) {
        sps.resetToTarget();
    }
}
