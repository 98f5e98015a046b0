package com.syrolin.playsdk;

/**
 * The media SDK's string resources under the names its screens read them by, each taken from R.string.
 */
public final class StringRes {

    private StringRes() {
    }

    public static final int loading_webview = R.string.loading_webview;

    public static final int local_music_title = R.string.local_music_title;

    public static final int no_internet_connection_toast = R.string.no_internet_connection_toast;

    public static final int no_local_songs = R.string.no_local_songs;

    public static final int permission_denied = R.string.permission_denied;

    public static final int wifi_pwd__change_success = R.string.wifi_pwd__change_success;
}
