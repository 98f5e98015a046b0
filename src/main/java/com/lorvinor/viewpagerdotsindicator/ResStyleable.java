/*
 * Gives the indicators' package its own names for the DotsIndicator styleable of the app's R
 * class: the attribute array, and the index of each attribute within it.
 */
package com.lorvinor.viewpagerdotsindicator;

import com.lorvinor.customer.R;

/**
 * Styleable attributes of the dots indicators.
 */
final class ResStyleable {
    /**
     * Pass this array when obtaining styled attributes; each index constant below then locates one
     * attribute's value in the TypedArray that results.
     */
    static final int[] DotsIndicator = R.styleable.DotsIndicator;
    static final int DotsIndicator_scaleFactor = R.styleable.DotsIndicator_scaleFactor;
    static final int DotsIndicator_previousDotsColored = R.styleable.DotsIndicator_previousDotsColored;
    static final int DotsIndicator_selectedDotColor = R.styleable.DotsIndicator_selectedDotColor;
    static final int DotsIndicator_autoPlay = R.styleable.DotsIndicator_autoPlay;
    static final int DotsIndicator_expandWidth = R.styleable.DotsIndicator_expandWidth;
    static final int DotsIndicator_lastDotHighlight = R.styleable.DotsIndicator_lastDotHighlight;
    static final int DotsIndicator_lastDotColor = R.styleable.DotsIndicator_lastDotColor;
    static final int DotsIndicator_animationDuration = R.styleable.DotsIndicator_animationDuration;
    static final int DotsIndicator_dotsColor = R.styleable.DotsIndicator_dotsColor;
    static final int DotsIndicator_dotsSize = R.styleable.DotsIndicator_dotsSize;
    static final int DotsIndicator_dotsSpacing = R.styleable.DotsIndicator_dotsSpacing;
    static final int DotsIndicator_dotsCornerRadius = R.styleable.DotsIndicator_dotsCornerRadius;
    static final int DotsIndicator_dotsClickable = R.styleable.DotsIndicator_dotsClickable;

    /**
     * Never instantiated, since the class only holds constants.
     */
    private ResStyleable() {
    }
}
