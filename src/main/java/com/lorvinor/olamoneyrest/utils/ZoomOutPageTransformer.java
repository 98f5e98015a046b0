/*
 * Scales and fades ViewPager pages by their offset from the centre: the centred page is full size
 * and opaque, a page far enough off centre drops to 85% size and half alpha, and a page more than
 * one width away is hidden.
 */
package com.lorvinor.olamoneyrest.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they move away from the centre of the pager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Only alpha is set here, so scale and translation keep their last values while the page
        // is hidden.
        if (position < -1 || position > 1) {
            // Off screen to the left or right.
            view.setAlpha(0f);
        } else {
            // Scale falls linearly from 1 at the centre to the 0.85 floor at |position| 0.15 and
            // stays there out to ±1; for example, 0.1 gives 0.9.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
            // Shifts the shrunken page back toward the centre; with width 1000, height 2000 and
            // scale 0.9 the margins are 50 and 100, so translationX is 50 − 50 = 0.
            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Maps the scale range 0.85–1 onto alpha 0.5–1: scale 0.9 gives 0.5 + (0.05 / 0.15) ×
            // 0.5 ≈ 0.67.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
