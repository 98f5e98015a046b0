/*
 * Holds the SDK's string resource ids as int constants under the same names as in R.string, so the
 * screens can refer to StringRes.radio where they would use R.string.radio. The class only holds
 * these ids and has no behaviour.
 */
package com.syrolin.playsdk;

/**
 * The media SDK's string resources under the names its screens read them by, each taken from R.string.
 */
public final class StringRes {

    /**
     * Private so the class is never instantiated, because it only groups constants.
     */
    private StringRes() {
    }

    /**
     * Each field copies the id that R.string gives for the same name, so renaming a resource means
     * changing its field here too.
     */
    public static final int Play_continue = R.string.Play_continue;

    public static final int Play_now = R.string.Play_now;

    public static final int dialog_msg_radio_pre_ride = R.string.dialog_msg_radio_pre_ride;

    public static final int dialog_radio_post_ride_msg = R.string.dialog_radio_post_ride_msg;

    public static final int dialog_radio_post_ride_title = R.string.dialog_radio_post_ride_title;

    public static final int dialog_title_radio_pre_ride = R.string.dialog_title_radio_pre_ride;

    public static final int entertainment = R.string.entertainment;

    public static final int like_song = R.string.like_song;

    public static final int loading_webview = R.string.loading_webview;

    public static final int local_music_title = R.string.local_music_title;

    public static final int music = R.string.music;

    public static final int network_error = R.string.network_error;

    public static final int no_internet_connection_toast = R.string.no_internet_connection_toast;

    public static final int no_local_songs = R.string.no_local_songs;

    public static final int no_play_internet = R.string.no_play_internet;

    public static final int permission_denied = R.string.permission_denied;

    public static final int radio = R.string.radio;

    public static final int song_liked = R.string.song_liked;

    public static final int wifi_pwd__change_success = R.string.wifi_pwd__change_success;
}
