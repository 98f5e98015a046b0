package com.syrolin.playsdk;

/**
 * The media SDK's layout resources under the names its screens read them by, each taken from R.layout.
 */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int activity_local_music = R.layout.activity_local_music;

    public static final int activity_onboarding_card = R.layout.activity_onboarding_card;

    public static final int activity_webview = R.layout.activity_webview;

    public static final int activity_wifi = R.layout.activity_wifi;

    public static final int entertainment_onboard_item_view = R.layout.entertainment_onboard_item_view;

    public static final int layout_ctc_dialog = R.layout.layout_ctc_dialog;

    public static final int local_song_item = R.layout.local_song_item;

    public static final int welcome_onboard_item_view = R.layout.welcome_onboard_item_view;

    public static final int wifi_onboard_item_view = R.layout.wifi_onboard_item_view;
}
