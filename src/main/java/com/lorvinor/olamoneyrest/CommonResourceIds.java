package com.lorvinor.olamoneyrest;

/**
 * Fonts of the wallet. The fields name the app resources of the same name.
 */
public final class CommonResourceIds {

    private CommonResourceIds() {
    }

    public static final int appFont = R.font.appFont;
    public static final int boldFont = R.font.boldFont;
    public static final int sectionTitleFont = R.font.sectionTitleFont;
}
