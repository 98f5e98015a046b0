/*
 * Each int constant copies the id of the R.color entry of the same name. Wallet code can therefore
 * refer to colours through this class rather than through R directly. It holds no state.
 */
package com.lorvinor.olamoneyrest;

/**
 * Colour resources of the wallet. The fields name the app resources of the same name.
 */
public final class ColorRes {

    /**
     * The private constructor prevents instances; only the static fields are used.
     */
    private ColorRes() {
    }

    /**
     * Each value is a resource id, not a colour; it still has to be resolved through the Resources
     * of a Context. Because the names match R.color exactly, renaming or removing a resource fails
     * compilation here rather than at runtime.
     */
    public static final int accentColor = R.color.accentColor;
    public static final int activeText = R.color.activeText;
    public static final int buttonColor = R.color.buttonColor;
    public static final int buttonDisabledText = R.color.buttonDisabledText;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int defaultCardBackground = R.color.defaultCardBackground;
    public static final int defaultLineColor = R.color.defaultLineColor;
    public static final int errorBackground = R.color.errorBackground;
    /**
     * errorBackground and error_background read two separate R.color entries. Pointing one field
     * at the other's resource would change which colour callers get.
     */
    public static final int error_background = R.color.error_background;
    public static final int expiredText = R.color.expiredText;
    public static final int grey_background = R.color.grey_background;
    public static final int linkColor = R.color.linkColor;
    public static final int lowBalance = R.color.lowBalance;
    public static final int m = R.color.m;
    public static final int otp_digit_color = R.color.otp_digit_color;
    public static final int otp_placeholder_color = R.color.otp_placeholder_color;
    public static final int prefixColor = R.color.prefixColor;
    public static final int prefixText = R.color.prefixText;
    public static final int primaryTextColor = R.color.primaryTextColor;
    public static final int rupeePrefix = R.color.rupeePrefix;
    public static final int sectionTitleColor = R.color.sectionTitleColor;
    public static final int shimmerBackground = R.color.shimmerBackground;
    public static final int successBackground = R.color.successBackground;
    /**
     * successBackground and success_background are likewise two separate resources, each read from
     * its own R entry.
     */
    public static final int success_background = R.color.success_background;
    public static final int textColor = R.color.textColor;
    public static final int visaCardBackground = R.color.visaCardBackground;
}
