package com.lorvinor.customer.subpanel.ui;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lorvinor.customer.model.LocationData;

/**
 * A panel shown in the booking screen's sub panel container, told of the pickup and drop.
 */
public class SubPanelFragment extends Fragment {

    /** Slides the panel up into view, or down out of it. */
    public ObjectAnimator createSlideAnimator(boolean in) {
        View view = getView();
        float height = view != null ? view.getHeight() : 0f;
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, in ? height : 0f, in ? 0f : height);
    }

    /** Fades the panel in or out. */
    public ObjectAnimator createFadeAnimator(boolean in) {
        return ObjectAnimator.ofFloat(getView(), View.ALPHA, in ? 0f : 1f, in ? 1f : 0f);
    }

    /** Told once the panel is in view. */
    public void onPanelShown() {
    }

    /** Told when the pickup moves. */
    public void onLocationChanged(LocationData location) {
    }

    /** Told when the drop changes. */
    public void onDropLocationChanged(LocationData location) {
    }
}
