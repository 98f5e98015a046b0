package com.lorvinor.olamoneyrest;

/**
 * Fonts of the wallet. The fields name the app resources of the same name, in the lower-case, underscored form file names take.
 */
public final class CommonResourceIds {

    private CommonResourceIds() {
    }

    public static final int appFont = R.font.app_font;
    public static final int boldFont = R.font.bold_font;
    public static final int sectionTitleFont = R.font.section_title_font;
}
