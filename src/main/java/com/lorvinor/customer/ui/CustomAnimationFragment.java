/*
 * A Fragment whose enter and exit transitions always slide up and slide down, whatever animation
 * is requested. The start and end of each animation are forwarded to every registered
 * AnimationCallback, in the order they were added.
 */
package com.lorvinor.customer.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;

import java.util.ArrayList;

public class CustomAnimationFragment extends Fragment {

    /**
     * Package-private, so classes in the same package register callbacks by adding them here
     * directly.
     */
    ArrayList<AnimationCallback> animationCallbacks = new ArrayList<>();

    public interface AnimationCallback {
        void onEnd();

        void onStart();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;
        if (enter) {
            anim  = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
        } else {
            anim  = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
        }
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The null and empty checks make the loop a no-op when no callback is registered.
                if (animationCallbacks != null && !animationCallbacks.isEmpty()) {
                    for (AnimationCallback callback : animationCallbacks) {
                        callback.onStart();
                    }
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationCallbacks != null && !animationCallbacks.isEmpty()) {
                    for (AnimationCallback callback : animationCallbacks) {
                        callback.onEnd();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }
}
