package com.lorvinor.customer.ui.utils;

import android.view.View;

/**
 * Shows and hides views, at once or with a fade.
 */
public class ViewVisibilityAnimator {

    public void setVisibility(int visibility, View[] views) {
        for (View view : views) {
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1f);
                view.setVisibility(visibility);
            }
        }
    }

    /** Fades the views in or out over the duration, then sets their visibility. */
    public void animateVisibility(final int visibility, int durationMillis, View[] views) {
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            view.animate().cancel();
            if (visibility == View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(durationMillis);
            } else {
                view.animate().alpha(0f).setDuration(durationMillis).withEndAction(() -> view.setVisibility(visibility));
            }
        }
    }
}
