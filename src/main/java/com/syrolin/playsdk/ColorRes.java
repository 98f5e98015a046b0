package com.syrolin.playsdk;

/**
 * The media SDK's color resources under the names its screens read them by, each taken from R.color.
 */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int play_wifi_bg = R.color.play_wifi_bg;
}
