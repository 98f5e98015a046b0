package com.lorvinor.customer.trip.panel;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A panel over the map that brings its own enter and exit animators.
 */
public class PanelFragment extends Fragment {

    /** Slides the panel up into view, or down out of it. */
    public ObjectAnimator getSlideAnimator(boolean in) {
        View view = getView();
        float height = view != null ? view.getHeight() : 0f;
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, in ? height : 0f, in ? 0f : height);
    }

    /** Fades the panel in or out. */
    public ObjectAnimator getFadeAnimator(boolean in) {
        return ObjectAnimator.ofFloat(getView(), View.ALPHA, in ? 0f : 1f, in ? 1f : 0f);
    }
}
