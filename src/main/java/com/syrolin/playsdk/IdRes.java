/*
 * Copies each view id the SDK's screens use from R.id into a constant of the same name, each
 * holding the same value as its R entry; the class has no methods and no state beyond these
 * fields.
 */
package com.syrolin.playsdk;

/**
 * The media SDK's id resources under the names its screens read them by, each taken from R.id.
 */
public final class IdRes {

    /**
     * Private so the class is used only for its constants.
     */
    private IdRes() {
    }

    /**
     * An R.id value belongs to the name, not to one layout: a name used in several layouts maps to
     * one id, and a lookup finds that view in whichever layout is inflated.
     */
    public static final int action_close = R.id.action_close;

    public static final int ad_webview = R.id.ad_webview;

    public static final int allow_button = R.id.allow_button;

    public static final int bottom_play_image = R.id.bottom_play_image;

    public static final int bottom_play_pause = R.id.bottom_play_pause;

    public static final int bottom_song_name = R.id.bottom_song_name;

    /**
     * bottom_song_name and bottom_song_title are separate ids and refer to different views.
     */
    public static final int bottom_song_title = R.id.bottom_song_title;

    public static final int bottom_text = R.id.bottom_text;

    public static final int browse_media = R.id.browse_media;

    /**
     * Mute and unmute are two ids, so each button is found on its own.
     */
    public static final int btn_volume_mute = R.id.btn_volume_mute;

    public static final int btn_volume_unmute = R.id.btn_volume_unmute;

    public static final int cancel_button = R.id.cancel_button;

    public static final int change_wifi_pwd = R.id.change_wifi_pwd;

    public static final int close_down = R.id.close_down;

    public static final int close_playlist = R.id.close_playlist;

    public static final int description_text = R.id.description_text;

    /**
     * dialog_msg and dialog_msg_media_not_connected are distinct ids; a lookup by one never
     * returns the view of the other.
     */
    public static final int dialog_msg = R.id.dialog_msg;

    public static final int dialog_msg_media_not_connected = R.id.dialog_msg_media_not_connected;

    public static final int draw_up = R.id.draw_up;

    public static final int error_layout = R.id.error_layout;

    /**
     * fragment_layout and fragments are distinct ids.
     */
    public static final int fragment_layout = R.id.fragment_layout;

    public static final int fragments = R.id.fragments;

    /**
     * full_media_seek_bar and player_seek are distinct ids.
     */
    public static final int full_media_seek_bar = R.id.full_media_seek_bar;

    public static final int full_music_name = R.id.full_music_name;

    public static final int full_music_title = R.id.full_music_title;

    public static final int full_next = R.id.full_next;

    public static final int full_play_image = R.id.full_play_image;

    public static final int full_previous = R.id.full_previous;

    public static final int img_pwd_eye = R.id.img_pwd_eye;

    public static final int like_icon = R.id.like_icon;

    /**
     * like_icon, like_play_icon, like_play_song and like_play_text are four ids, each for its own
     * view.
     */
    public static final int like_play_icon = R.id.like_play_icon;

    public static final int like_play_song = R.id.like_play_song;

    public static final int like_play_text = R.id.like_play_text;

    public static final int local_music_rv = R.id.local_music_rv;

    public static final int media_duration = R.id.media_duration;

    public static final int microapp_back = R.id.microapp_back;

    public static final int msg = R.id.msg;

    public static final int music_card_view = R.id.music_card_view;

    public static final int no_internet_layout = R.id.no_internet_layout;

    public static final int onboard_description = R.id.onboard_description;

    public static final int onboard_header = R.id.onboard_header;

    public static final int page_description = R.id.page_description;

    public static final int page_title = R.id.page_title;

    /**
     * parentLayoutWifi keeps its camel-case name as declared, so the constant must match R.id
     * exactly.
     */
    public static final int parentLayoutWifi = R.id.parentLayoutWifi;

    public static final int parent_rv = R.id.parent_rv;

    public static final int play_pause = R.id.play_pause;

    public static final int player_seek = R.id.player_seek;

    public static final int playing_status = R.id.playing_status;

    /**
     * playlist_image and playlist_image_view are different ids despite the similar names.
     */
    public static final int playlist_image = R.id.playlist_image;

    public static final int playlist_image_view = R.id.playlist_image_view;

    public static final int playlist_name = R.id.playlist_name;

    public static final int playlist_row = R.id.playlist_row;

    public static final int playlist_song_duration = R.id.playlist_song_duration;

    public static final int playlist_song_name = R.id.playlist_song_name;

    /**
     * progressBar, progress_bar and progressbar are three separate ids that differ only by case
     * and underscore; using the wrong one finds no view or a different one.
     */
    public static final int progressBar = R.id.progressBar;

    public static final int progress_bar = R.id.progress_bar;

    public static final int progressbar = R.id.progressbar;

    public static final int radio_recycler = R.id.radio_recycler;

    public static final int refresh_layout = R.id.refresh_layout;

    public static final int retry_view = R.id.retry_view;

    public static final int sliding_pane = R.id.sliding_pane;

    public static final int snackbar_playlist = R.id.snackbar_playlist;

    public static final int song_duration = R.id.song_duration;

    public static final int song_list_image = R.id.song_list_image;

    public static final int song_list_name = R.id.song_list_name;

    public static final int song_state = R.id.song_state;

    public static final int song_title = R.id.song_title;

    public static final int songs_count = R.id.songs_count;

    public static final int station_image = R.id.station_image;

    public static final int station_name = R.id.station_name;

    public static final int tab_icon = R.id.tab_icon;

    /**
     * tab_layout and tabs are separate ids.
     */
    public static final int tab_layout = R.id.tab_layout;

    public static final int tab_title = R.id.tab_title;

    public static final int tabs = R.id.tabs;

    public static final int timer_text = R.id.timer_text;

    public static final int title_text = R.id.title_text;

    public static final int toolbar = R.id.toolbar;

    public static final int total_duration = R.id.total_duration;

    public static final int viewpager = R.id.viewpager;

    public static final int volume_bar_panel = R.id.volume_bar_panel;

    public static final int wifi_dsc = R.id.wifi_dsc;

    public static final int wifi_header = R.id.wifi_header;

    /**
     * wifi_name and wifi_name_value, like wifi_pass and wifi_pwd_value, are separate ids for
     * separate views.
     */
    public static final int wifi_name = R.id.wifi_name;

    public static final int wifi_name_value = R.id.wifi_name_value;

    public static final int wifi_pass = R.id.wifi_pass;

    public static final int wifi_pwd_value = R.id.wifi_pwd_value;
}
