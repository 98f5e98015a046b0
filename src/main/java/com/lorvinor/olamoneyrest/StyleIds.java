package com.lorvinor.olamoneyrest;

/**
 * Styles and themes of the wallet. The fields name the app resources of the same name.
 */
public final class StyleIds {

    private StyleIds() {
    }

    public static final int cabsTheme = R.style.cabsTheme;
    public static final int defaultTheme = R.style.defaultTheme;
}
