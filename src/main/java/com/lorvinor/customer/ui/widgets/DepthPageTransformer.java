package com.lorvinor.customer.ui.widgets;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager transition in which the page leaving to the left slides away, and the next page fades in
 * and grows from the minimum scale to full size behind it. A minimum scale of 1.0 keeps pages at
 * full size, so only the fade remains.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private float minScale = 0.75f;

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1) {
            // Off-screen to the left.
            view.setAlpha(0f);
        } else if (position <= 0) {
            // The current page, or the one moving out to the left: the default slide.
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1) {
            // The next page: fades in, held in place against the slide, and grows.
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // Off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
