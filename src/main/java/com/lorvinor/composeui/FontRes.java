package com.lorvinor.composeui;

/**
 * Font resource id of the timer's digits.
 */
public final class FontRes {
    public static final int timer = R.font.lato_bold;

    private FontRes() {
    }
}
