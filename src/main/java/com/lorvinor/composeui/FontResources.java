package com.lorvinor.composeui;

/**
 * Font resource ids of the Lato faces used by the text styles.
 */
public final class FontResources {
    public static final int LatoBlack = R.font.lato_black;
    public static final int LatoBold = R.font.lato_bold;
    public static final int LatoMedium = R.font.lato_medium;
    public static final int LatoRegular = R.font.lato_regular;
    public static final int LatoLight = R.font.lato_light;

    private FontResources() {
    }
}
