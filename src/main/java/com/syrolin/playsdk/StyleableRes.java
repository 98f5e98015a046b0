package com.syrolin.playsdk;

/**
 * The media SDK's styleable resources under the names its screens read them by, each taken from R.styleable.
 */
public final class StyleableRes {

    private StyleableRes() {
    }

    public static final int[] ShimmerLoadLayout = R.styleable.ShimmerLoadLayout;

    public static final int ShimmerLoadLayout_shimmerBackgroundColour = R.styleable.ShimmerLoadLayout_shimmerBackgroundColour;

    public static final int ShimmerLoadLayout_shimmerGradientDrawable = R.styleable.ShimmerLoadLayout_shimmerGradientDrawable;

    public static final int ShimmerLoadLayout_shimmerGradientDrawableWidth = R.styleable.ShimmerLoadLayout_shimmerGradientDrawableWidth;

    public static final int ShimmerLoadLayout_shimmerViewHeight = R.styleable.ShimmerLoadLayout_shimmerViewHeight;

    public static final int ShimmerLoadLayout_shimmerViewWidth = R.styleable.ShimmerLoadLayout_shimmerViewWidth;
}
