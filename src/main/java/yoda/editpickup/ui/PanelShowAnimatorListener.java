package yoda.editpickup.ui;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

import yoda.editpickup.listener.DefaultAnimatorListener;

/**
 * The slide-in of the edit pickup screen's bottom panel: the panel to show becomes visible as it
 * starts, and the current location button comes back once it has ended.
 */
class PanelShowAnimatorListener extends DefaultAnimatorListener {

    private final WeakReference<EditPickupFragment> fragmentRef;

    PanelShowAnimatorListener(EditPickupFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        EditPickupFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.activePanel != null) {
            fragment.activePanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        EditPickupFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.isAdded()) {
            fragment.showCurrentLocationButton();
        }
    }
}
