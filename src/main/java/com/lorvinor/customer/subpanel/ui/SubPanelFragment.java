package com.lorvinor.customer.subpanel.ui;

import android.animation.ObjectAnimator;

import com.lorvinor.customer.model.LocationData;

/**
 * A panel the booking screen shows in its sub panel container: told of the pickup and drop
 * locations, and giving the animators that move it in and out with the booking screen's panels.
 */
public interface SubPanelFragment {

    /** The booking screen has finished showing its panels; panels that care override this. */
    default void onPanelShown() {
    }

    void onLocationChanged(LocationData locationData);

    void onDropLocationChanged(LocationData locationData);

    ObjectAnimator createFadeAnimator(boolean show);

    ObjectAnimator createSlideAnimator(boolean show);
}
