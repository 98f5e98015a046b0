/*
 * Copies each layout id the SDK inflates from R.layout into a constant of the same name, each
 * holding the same value as its R entry; like the other resource classes here, it holds no methods
 * or state.
 */
package com.syrolin.playsdk;

/**
 * The media SDK's layout resources under the names its screens read them by, each taken from R.layout.
 */
public final class LayoutRes {

    /**
     * Private so the class is used only for its constants.
     */
    private LayoutRes() {
    }

    /**
     * Renaming or deleting a layout file breaks compilation here, since each field names its
     * R.layout entry directly.
     */
    public static final int activity_browse = R.layout.activity_browse;

    public static final int activity_local_music = R.layout.activity_local_music;

    public static final int activity_onboarding_card = R.layout.activity_onboarding_card;

    public static final int activity_playlist = R.layout.activity_playlist;

    public static final int activity_webview = R.layout.activity_webview;

    public static final int activity_wifi = R.layout.activity_wifi;

    /**
     * dialog_media_not_connected and layout_ctc_dialog are separate layouts with separate ids.
     */
    public static final int dialog_media_not_connected = R.layout.dialog_media_not_connected;

    public static final int entertainment_onboard_item_view = R.layout.entertainment_onboard_item_view;

    public static final int fragment_music = R.layout.fragment_music;

    public static final int fragment_radio = R.layout.fragment_radio;

    public static final int item_playlist_song = R.layout.item_playlist_song;

    public static final int item_song_list = R.layout.item_song_list;

    public static final int item_station = R.layout.item_station;

    public static final int layout_ctc_dialog = R.layout.layout_ctc_dialog;

    public static final int local_song_item = R.layout.local_song_item;

    public static final int tab_view_browse = R.layout.tab_view_browse;

    public static final int welcome_onboard_item_view = R.layout.welcome_onboard_item_view;

    public static final int wifi_onboard_item_view = R.layout.wifi_onboard_item_view;
}
