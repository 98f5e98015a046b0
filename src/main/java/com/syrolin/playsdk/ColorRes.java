package com.syrolin.playsdk;

/**
 * The media SDK's color resources under the names its screens read them by, each taken from R.color.
 */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int ola_black = R.color.ola_black;

    public static final int play_wifi_bg = R.color.play_wifi_bg;

    public static final int red_browse_selected = R.color.red_browse_selected;

    public static final int shimmer_background = R.color.shimmer_background;
}
