/*
 * Holds the module's colour resource ids as named constants, read from its own R class. Each value
 * is a resource id, not a colour. It must be resolved through a Context's resources, for example
 * ContextCompat.getColor, before it can be used for drawing.
 */
package com.lorvinor.composeui;

/**
 * Colour resource ids used by the compose UI module.
 */
public final class ComposeUiColors {
    public static final int N60 = R.color.N60;
    public static final int N80 = R.color.N80;
    public static final int N100 = R.color.N100;
    public static final int bodyTextDark = R.color.bodyTextDark;
    public static final int c_DCDCDC = R.color.c_DCDCDC;
    public static final int primaryText = R.color.primaryText;
    public static final int secondaryTextGrey = R.color.secondaryTextGrey;
    public static final int switchBackgroundChecked = R.color.switchBackgroundChecked;
    public static final int switchBackgroundUnChecked = R.color.switchBackgroundUnChecked;
    public static final int switchThumbColor = R.color.switchThumbColor;
    public static final int tabCardBackground = R.color.tabCardBackground;
    public static final int tabSubtitleText = R.color.tabSubtitleText;
    public static final int tabTagBackground = R.color.tabTagBackground;
    public static final int tabTagText = R.color.tabTagText;
    public static final int tabTitleText = R.color.tabTitleText;
    public static final int textPrimary = R.color.textPrimary;
    public static final int weirdoGanda = R.color.weirdoGanda;

    /**
     * The constructor is private, so the class only serves as a holder of constants.
     */
    private ComposeUiColors() {
    }
}
