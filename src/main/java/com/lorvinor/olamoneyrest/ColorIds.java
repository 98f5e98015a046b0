package com.lorvinor.olamoneyrest;

/**
 * Colour resources of the wallet. The fields name the app resources of the same name.
 */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int search_input_text_color = R.color.search_input_text_color;
}
