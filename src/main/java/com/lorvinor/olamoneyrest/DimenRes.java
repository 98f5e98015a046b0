/*
 * Each int constant copies the id of the R.dimen entry of the same name, so wallet code can name
 * dimensions through this class. It holds no state and only mirrors R.
 */
package com.lorvinor.olamoneyrest;

/**
 * Dimension resources of the wallet. The fields name the app resources of the same name.
 */
public final class DimenRes {

    /**
     * The private constructor prevents instances; only the static fields are used.
     */
    private DimenRes() {
    }

    /**
     * Values are resource ids, not sizes; a pixel amount comes only from resolving the id through
     * a Context's Resources, for example with getDimensionPixelSize. The field names must match
     * R.dimen exactly. A missing or renamed resource then stops the build here instead of failing
     * at runtime.
     */
    public static final int backButtonThreshold = R.dimen.backButtonThreshold;
    public static final int bannerPageMargin = R.dimen.bannerPageMargin;
    public static final int bannerTranslation = R.dimen.bannerTranslation;
    public static final int buttonInsetWidth = R.dimen.buttonInsetWidth;
    public static final int buttonOverlapWidth = R.dimen.buttonOverlapWidth;
    public static final int closeTouchZoneWidth = R.dimen.closeTouchZoneWidth;
    public static final int cornerRadius = R.dimen.cornerRadius;
    public static final int ctaCardElevation = R.dimen.ctaCardElevation;
    /**
     * The three elevation fields point at three separate resources; changing one resource affects
     * only callers of that field.
     */
    public static final int elevation_large = R.dimen.elevation_large;
    public static final int elevation_medium = R.dimen.elevation_medium;
    public static final int elevation_small = R.dimen.elevation_small;
    public static final int guidelineBegin = R.dimen.guidelineBegin;
    public static final int guidelineEnd = R.dimen.guidelineEnd;
    /**
     * Each header field reads its own resource; none is computed from another, so they must be
     * kept consistent in the resource files.
     */
    public static final int headerFullThreshold = R.dimen.headerFullThreshold;
    public static final int headerHeight = R.dimen.headerHeight;
    public static final int headerMidDimen = R.dimen.headerMidDimen;
    public static final int headerMinDimen = R.dimen.headerMinDimen;
    public static final int headerSmallDimen = R.dimen.headerSmallDimen;
    public static final int headerTouchSlop = R.dimen.headerTouchSlop;
    public static final int headerTranslation = R.dimen.headerTranslation;
    public static final int iconSpacing = R.dimen.iconSpacing;
    public static final int input_field_margin = R.dimen.input_field_margin;
    public static final int list_item_spacing = R.dimen.list_item_spacing;
    public static final int maskTextMargin = R.dimen.maskTextMargin;
    public static final int maskTextSize = R.dimen.maskTextSize;
    public static final int message_spacing = R.dimen.message_spacing;
    public static final int overlay_top_margin = R.dimen.overlay_top_margin;
    public static final int progressButtonCornerRadius = R.dimen.progressButtonCornerRadius;
    public static final int r_46 = R.dimen.r_46;
    /**
     * The scroll offsets are likewise separate resources, read as ids like every other field here.
     */
    public static final int scroll_offset_large = R.dimen.scroll_offset_large;
    public static final int scroll_offset_medium = R.dimen.scroll_offset_medium;
    public static final int sectionTitleStartPadding = R.dimen.sectionTitleStartPadding;
    public static final int sheetTopMargin = R.dimen.sheetTopMargin;
    public static final int shimmerCornerRadius = R.dimen.shimmerCornerRadius;
    public static final int shimmerWidth = R.dimen.shimmerWidth;
    public static final int smallDimen = R.dimen.smallDimen;
    public static final int smallSpacing = R.dimen.smallSpacing;
    public static final int splitTopMargin = R.dimen.splitTopMargin;
    public static final int stepsStartMargin = R.dimen.stepsStartMargin;
    public static final int strokeWidth = R.dimen.strokeWidth;
    public static final int toastYOffset = R.dimen.toastYOffset;
    public static final int topMargin = R.dimen.topMargin;
}
