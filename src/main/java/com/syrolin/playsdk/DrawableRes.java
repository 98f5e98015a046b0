/*
 * Copies each drawable id the SDK's screens use from R.drawable into a constant of the same name,
 * each holding the same value as its R entry; the class has no methods and no state beyond these
 * fields.
 */
package com.syrolin.playsdk;

/**
 * The media SDK's drawable resources under the names its screens read them by, each taken from R.drawable.
 */
public final class DrawableRes {

    /**
     * Private so the class is used only for its constants.
     */
    private DrawableRes() {
    }

    /**
     * Renaming or deleting a drawable fails to compile here, since each field names its R.drawable
     * entry directly.
     */
    public static final int ic_close_white = R.drawable.ic_close_white;

    public static final int ic_heart_filled = R.drawable.ic_heart_filled;

    public static final int ic_heart_unliked = R.drawable.ic_heart_unliked;

    public static final int ic_music_white = R.drawable.ic_music_white;

    public static final int ic_mute_card = R.drawable.ic_mute_card;

    public static final int ic_mute_grey = R.drawable.ic_mute_grey;

    public static final int ic_next_black = R.drawable.ic_next_black;

    /**
     * Big, small and inactive variants of a control are separate drawables with separate ids, such
     * as ic_pause_black_big and ic_pause_black_small.
     */
    public static final int ic_next_inactive_big = R.drawable.ic_next_inactive_big;

    public static final int ic_pause_black_big = R.drawable.ic_pause_black_big;

    public static final int ic_pause_black_small = R.drawable.ic_pause_black_small;

    public static final int ic_placeholder_music = R.drawable.ic_placeholder_music;

    public static final int ic_play_black_big = R.drawable.ic_play_black_big;

    public static final int ic_play_black_small = R.drawable.ic_play_black_small;

    public static final int ic_play_grey_big = R.drawable.ic_play_grey_big;

    /**
     * The two password-eye icons are distinct ids; code that switches between them needs both.
     */
    public static final int ic_play_password_eye = R.drawable.ic_play_password_eye;

    public static final int ic_play_password_eye_off = R.drawable.ic_play_password_eye_off;

    public static final int ic_play_pause = R.drawable.ic_play_pause;

    public static final int ic_play_play = R.drawable.ic_play_play;

    public static final int ic_previous_black = R.drawable.ic_previous_black;

    public static final int ic_previous_inactive_big = R.drawable.ic_previous_inactive_big;

    public static final int ic_radio_white = R.drawable.ic_radio_white;

    public static final int ic_stop_black_big = R.drawable.ic_stop_black_big;

    public static final int ic_stop_black_small = R.drawable.ic_stop_black_small;

    public static final int ic_volume_card = R.drawable.ic_volume_card;

    public static final int ic_volume_grey = R.drawable.ic_volume_grey;
}
