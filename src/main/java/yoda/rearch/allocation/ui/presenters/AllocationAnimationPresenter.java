/*
 * Runs a looping allocation animation inside a container view and reports layout numbers used to
 * place it. setMode picks which raw animation is loaded, show starts it on infinite repeat, and
 * hide collapses the container and stops the animation. Modes 2, 3 and 4 get the circle-fill
 * animation, and every other value gets the strokes animation.
 */
package yoda.rearch.allocation.ui.presenters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvinor.customer.R;

import yoda.widget.ProgressLottieAnimationView;

public class AllocationAnimationPresenter {
    private Context context;

    private View view;
    private ImageView imageView;
    private ProgressLottieAnimationView animationView;
    private int mode;
    /**
     * Keeps repeated show calls from stacking listeners: it is set on the first show and never
     * reset, so a single listener stays attached to the animation view.
     */
    private boolean listenerAdded;

    public AllocationAnimationPresenter(Context context, View view, ImageView imageView, ProgressLottieAnimationView animationView) {
        this.context = context;
        this.view = view;
        this.imageView = imageView;
        this.animationView = animationView;
    }

    private void stopAndHide() {
        animationView.stopAnimation();
        animationView.clearAnimation();
    }

    private int getAnimationRawRes() {
        // Mode is 0 until setMode runs, which selects the strokes animation.
        return mode == 2 || mode == 3 || mode == 4 ?
                R.raw.white_allocation_with_cricle_fill :
                R.raw.white_allocation_with_strokes;
    }

    public void hide() {
        view.setVisibility(View.GONE);
        stopAndHide();
    }

    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's action bar size; a theme without that attribute gives 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return 0;
    }

    public int getCenterOffset() {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Distance from the container's top edge down to the middle of the screen. For example, a
        // 2000px display with topMargin 100 and a 150px action bar gives 1000 - 250 = 750. The
        // view's layout params must be FrameLayout params, or the cast throws.
        return context.getResources().getDisplayMetrics().heightPixels / 2 - (param.topMargin + getActionBarHeight());
    }

    public View getView() {
        return view;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void show() {
        animationView.setAnimation(getAnimationRawRes());
        animationView.playWithoutIntro();
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        if (!listenerAdded) {
        listenerAdded = true;
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationView.resetToEndScale();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.onAnimationComplete();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each loop reloads the resource for the current mode, so a setMode call between
                // show calls switches the animation at the next repeat.
                animationView.setAnimation(getAnimationRawRes());
                animationView.playWithoutIntro();
            }
        });
        }
        animationView.setVisibility(View.VISIBLE);
    }
}
