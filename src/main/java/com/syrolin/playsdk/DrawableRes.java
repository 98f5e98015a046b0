package com.syrolin.playsdk;

/**
 * The media SDK's drawable resources under the names its screens read them by, each taken from R.drawable.
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int ic_play_password_eye = R.drawable.ic_play_password_eye;

    public static final int ic_play_password_eye_off = R.drawable.ic_play_password_eye_off;

    public static final int ic_play_pause = R.drawable.ic_play_pause;

    public static final int ic_play_play = R.drawable.ic_play_play;
}
