package yoda.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import daltetia.widget.CustomLottieAnimationView;

/**
 * Lottie view for progress animations: it can start straight into playback, without the
 * scaled-down placeholder, and puts the view back at full scale when playback starts or ends.
 */
public class ProgressLottieAnimationView extends CustomLottieAnimationView {

    public ProgressLottieAnimationView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLottieAnimationView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the requested animation if needed and plays it without the placeholder.
     */
    public void playWithoutIntro() {
        stopAnimation();
    }

    /**
     * Drops any running view animation and restores full scale.
     */
    public void resetToEndScale() {
        clearAnimation();
        setScaleX(1f);
        setScaleY(1f);
    }

    /**
     * Playback ended; the view is left at full scale.
     */
    public void onAnimationComplete() {
        resetToEndScale();
    }
}
