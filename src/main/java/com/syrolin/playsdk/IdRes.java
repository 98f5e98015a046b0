package com.syrolin.playsdk;

/**
 * The media SDK's id resources under the names its screens read them by, each taken from R.id.
 */
public final class IdRes {

    private IdRes() {
    }

    public static final int action_close = R.id.action_close;

    public static final int ad_webview = R.id.ad_webview;

    public static final int allow_button = R.id.allow_button;

    public static final int bottom_text = R.id.bottom_text;

    public static final int cancel_button = R.id.cancel_button;

    public static final int change_wifi_pwd = R.id.change_wifi_pwd;

    public static final int description_text = R.id.description_text;

    public static final int error_layout = R.id.error_layout;

    public static final int img_pwd_eye = R.id.img_pwd_eye;

    public static final int local_music_rv = R.id.local_music_rv;

    public static final int microapp_back = R.id.microapp_back;

    public static final int msg = R.id.msg;

    public static final int no_internet_layout = R.id.no_internet_layout;

    public static final int onboard_description = R.id.onboard_description;

    public static final int onboard_header = R.id.onboard_header;

    public static final int page_description = R.id.page_description;

    public static final int page_title = R.id.page_title;

    public static final int parentLayoutWifi = R.id.parentLayoutWifi;

    public static final int progressBar = R.id.progressBar;

    public static final int progress_bar = R.id.progress_bar;

    public static final int refresh_layout = R.id.refresh_layout;

    public static final int song_duration = R.id.song_duration;

    public static final int song_state = R.id.song_state;

    public static final int song_title = R.id.song_title;

    public static final int tab_layout = R.id.tab_layout;

    public static final int timer_text = R.id.timer_text;

    public static final int title_text = R.id.title_text;

    public static final int toolbar = R.id.toolbar;

    public static final int viewpager = R.id.viewpager;

    public static final int wifi_dsc = R.id.wifi_dsc;

    public static final int wifi_header = R.id.wifi_header;

    public static final int wifi_name = R.id.wifi_name;

    public static final int wifi_name_value = R.id.wifi_name_value;

    public static final int wifi_pass = R.id.wifi_pass;

    public static final int wifi_pwd_value = R.id.wifi_pwd_value;
}
