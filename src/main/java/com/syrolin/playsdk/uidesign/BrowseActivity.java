/*
 * Drives a browse screen for music and radio. It shows either a two-tab catalogue (music and
 * radio) or a single playlist fragment, a compact bottom player bar, and a sliding pane with full
 * controls. It registers itself with the PlaySdk singleton as playback, sync and radio listener.
 * Callbacks such as onPlayerSync and onSongItemReceived write into the shared PlayCard playerState
 * and call refreshPlayerUi, which posts to the main thread to redraw both players and the
 * fragments. User actions go the other way as JSON commands sent through the SDK service bridge,
 * with analytics logged alongside. The static isVisible flag, set by onStart and onStop, gates
 * most view updates. A command lock set after a local pause makes onPlayerSync return early until
 * a delayed task releases it.
 */
package com.syrolin.playsdk.uidesign;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.syrolin.playsdk.AnimRes;
import com.syrolin.playsdk.ColorRes;
import com.syrolin.playsdk.DrawableRes;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.StringRes;
import com.syrolin.playsdk.analytics.Analytics;
import com.syrolin.playsdk.listeners.PlaybackListener;
import com.syrolin.playsdk.listeners.RadioEventListener;
import com.syrolin.playsdk.listeners.SyncListener;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.CatalogueResponse;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.ContentRating;
import com.syrolin.playsdk.models.LastPlayedData;
import com.syrolin.playsdk.models.LikedRadio;
import com.syrolin.playsdk.models.MediaInfo;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.models.PlaylistsResponse;
import com.syrolin.playsdk.models.SongItem;
import com.syrolin.playsdk.uidesign.adapter.PlayerPagerAdapter;
import com.syrolin.playsdk.uidesign.custom.SlidingPaneTouchListener;
import com.syrolin.playsdk.uidesign.fragment.MusicFragment;
import com.syrolin.playsdk.uidesign.fragment.PlayListFragment;
import com.syrolin.playsdk.uidesign.fragment.RadioFragment;
import com.syrolin.playsdk.utils.CommandBuilder;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.JsonCommands;
import com.syrolin.playsdk.utils.MediaUtils;
import com.syrolin.playsdk.volley.OlaPlayCatalogueRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends AppCompatActivity implements PlaybackListener, SyncListener, RadioEventListener {
    private static final String LOG_TAG = BrowseActivity.class.getSimpleName();
    /**
     * Static, so every instance of the activity shares it. onCreate and onStart set it to true and
     * onStop sets it to false. Most SDK callbacks below check it before they touch views, so
     * events that arrive while the screen is stopped only change SDK state and the shared player
     * card.
     */
    public static boolean isVisible = false;
    /**
     * Set to true by the draw-up image click and to false by the close-down click in the sliding
     * pane. Being static, the value outlives the instance that wrote it.
     */
    public static boolean isPlayerExpanded = false;
    /**
     * Set to true in onPlayerSync's sibling callback onPlaylistsLoaded when the screen is visible.
     * It is cleared when the activity finishes through the home button or through an empty back
     * stack. showNoInternetMessage passes it as the last analytics argument, "true" or "false".
     */
    public static boolean isDataLoaded = false;
    /**
     * Holds the most recently posted loader. Both response listeners remove exactly this instance
     * from retryHandler. refreshCatalogue and reloadCatalogueViews replace it before each new
     * attempt.
     */
    private static CatalogueLoader catalogueLoader;
    /**
     * Last sync position clamped to max_pos, set in onPlayerSync. Pause, skip and auto-pause
     * handlers use it as the end point of a listen-duration log and then copy it into
     * startPosition as the start of the next segment.
     */
    public int currentPosition;
    /**
     * Created in onCreate in both view modes, so the catalogue callbacks and refreshFragments can
     * reach it even when the tabs are not shown.
     */
    public RadioFragment radioFragment;
    /**
     * Set only by showPlaylistFragment, so it stays null on the tabbed screen. Every use below is
     * null-checked for that reason.
     */
    public PlayListFragment playListFragment;
    /**
     * Shown when the catalogue request fails or returns incomplete data. In the tabbed mode,
     * clicking it calls refreshCatalogue to try again.
     */
    public RelativeLayout retryView;
    public ProgressBar progressBar;
    /**
     * Placed first in the view pager, so it backs tab index 0 that setupTabs customises.
     */
    public MusicFragment musicFragment;
    /**
     * Cache of the bottom bar's BottomImage, BottomTitle and BottomName, written by
     * updateBottomPlayer and updateBottomPanel. updateBottomPanel reads these keys first when
     * filling the expanded pane. The play, pause and stop flags are also put here.
     */
    private JSONObject bottomPanelJson = new JSONObject();
    private TextView snackbarPlaylist, bottomSongTitle, bottomSongName;
    /**
     * The two image views show the same artwork source. drawUpImage doubles as the tap target that
     * expands the sliding pane.
     */
    private NetworkImageView bottomPlayImage, drawUpImage;
    /**
     * The value -1 marks "not read yet". maxVolume is fetched lazily from AudioManager the first
     * time a volume change needs it. startPosition stays at -1 until the first non-zero sync
     * position arrives. maxPosition and lastPosition mirror max_pos and the raw pos of the latest
     * sync. likedState holds 0 or 1 as returned by getLikedState.
     */
    private int likedState, currentVolume = -1, maxVolume = -1, startPosition = -1, maxPosition, lastPosition;
    /**
     * Shared PlayCard taken from PlaySdk in onCreate. Sync and radio callbacks mutate it in place,
     * and both player views render from it.
     */
    private PlayCard playerState;
    /**
     * Fraction of the stream maximum, computed from the slider before it is stored as a whole
     * percentage.
     */
    private double volumeLevel;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    /**
     * currentContentId follows the URL of the item on screen. currentTrackId holds the playlist
     * name that last triggered a fragment refresh in audio mode. currentPlaylistId gates playlist
     * fragment updates. viewType is "CONTENT_VIEW" or "PLAYLIST_VIEW".
     */
    private String currentContentId, radioCountText, songCountText, viewType, currentTrackId, currentPlaylistId;
    /**
     * The expanded player. expandSlidingPane and collapseSlidingPane swap its visibility with
     * fragmentsContainer.
     */
    View slidingPane;
    /**
     * Set during a next or previous click. While it is true, onPlayerSync does not log the
     * end-of-track listen duration.
     */
    private boolean isUserSkip;
    /**
     * Stored by loadLastPlayed and consumed by playLastPlayedAudio once the requested playlist
     * items have arrived.
     */
    private LastPlayedData lastPlayedItem;
    private ImageButton bottomPlayPause;
    private RelativeLayout musicCardView, fragmentsContainer;
    private TabLayout tabLayout;
    /**
     * Slider progress captured by the mute button and restored by the unmute button. It starts at
     * 0, so unmuting before any mute restores 0.
     */
    private int savedVolume;
    /**
     * retryHandler is recreated for each catalogue attempt on the calling thread's looper.
     * mainHandler is bound to the main looper and carries UI refreshes, lock releases and the
     * volume reset task.
     */
    private Handler retryHandler, mainHandler;
    /**
     * Index into PlaySdk's radio playlist list. It starts at 0 and is updated through
     * setRadioIndex when a station starts or changes while the screen is visible.
     */
    private int currentRadioIndex;
    /**
     * Loaded in onCreate from the push_down_out and push_down_in resources and played when the
     * sliding pane expands and collapses.
     */
    private Animation slideInAnimation, slideOutAnimation;
    private AudioManager audioManager;
    /**
     * Created once on the first updateBottomPanel call and reused, so removeCallbacks can cancel a
     * pending run before a new one is posted.
     */
    private Runnable volumeHideTask;
    /**
     * Counts pause requests between listen-duration logs in onPauseRequested. It cycles through 0,
     * 1, 2 and 3.
     */
    int pauseCount = 0;

    // Requests the catalogue; the activity is held weakly so a pending request does not keep it alive.
    private static class CatalogueLoader implements Runnable {
        /**
         * A weak reference, so a catalogue request still in the queue does not hold the activity
         * in memory after it is destroyed. Every callback rechecks get() for null first.
         */
        private final WeakReference<BrowseActivity> activityRef;

        CatalogueLoader(BrowseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The activity may already have been collected by the time the handler runs this task.
            // In that case nothing is requested.
            if (this.activityRef.get() == null) {
                return;
            }
            Logger.debug(BrowseActivity.LOG_TAG, "Call Catelog API");
            try {
                Response.Listener<CatalogueResponse> mSuccessListener = new Response.Listener<CatalogueResponse>() {
                    @Override
                    public void onResponse(CatalogueResponse response) {
                        // Volley delivers the response later, so the activity may by then be gone
                        // or finishing. Both checks stop the listener from touching dead views.
                        if (BrowseActivity.CatalogueLoader.this.activityRef.get() == null) {
                            return;
                        }
                        if (((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).isFinishing()) {
                            return;
                        }
                        // Both branches hide the retry view and the spinner. The offline branch
                        // also logs a network error, with the connection state passed as a string.
                        if (PlaySdk.getInstance().isConnected()) {
                            ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryView.setVisibility(View.INVISIBLE);
                            ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryView.setVisibility(View.INVISIBLE);
                            Analytics.logError("byod_error", "3", "playlist_view", ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).getResources().getString(StringRes.network_error), String.valueOf(PlaySdk.getInstance().isConnected()), "false");
                            ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).progressBar.setVisibility(View.INVISIBLE);
                        }
                            // Each level of the response (the response, its music data, its
                            // catalogue) is turned into text with String.valueOf and passed to
                            // MediaUtils.isValid. A failure at any level shows the retry view
                            // instead of filling the fragments.
                            if (!MediaUtils.isValid(String.valueOf(response)) || !MediaUtils.isValid(String.valueOf(response.getMusicData())) || !MediaUtils.isValid(String.valueOf(response.getMusicData().getCatalogue()))) {
                                ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryView.setVisibility(View.VISIBLE);
                            } else {
                                ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).musicFragment.onMediaResponse(response);
                                ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).radioFragment.onRadioUpdated(response);
                                ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).songCountText = String.valueOf(response.getMusicData().getCatalogue().getCategories().size());
                                ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).radioCountText = String.valueOf(response.getRadioStations().size());
                            }
                        ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryHandler.removeCallbacks(BrowseActivity.catalogueLoader);
                    }
                };
                // On a failed request the spinner is hidden. The retry view appears when the
                // device is offline or either cached list in PlaySdk is empty. Otherwise the
                // earlier cached catalogue stays on screen and the retry view is removed from
                // layout.
                Response.ErrorListener mErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error(BrowseActivity.LOG_TAG, error.toString());
                        if (BrowseActivity.CatalogueLoader.this.activityRef.get() == null) {
                            return;
                        }
                        if (((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).isFinishing()) {
                            return;
                        }
                        ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).progressBar.setVisibility(View.INVISIBLE);
                        if (!PlaySdk.getInstance().isConnected() || PlaySdk.getInstance().getRadioPlaylists().size() <= 0 || PlaySdk.getInstance().getMusicCategories().size() <= 0) {
                            ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryView.setVisibility(View.VISIBLE);
                        } else {
                            ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryView.setVisibility(View.GONE);
                        }
                        ((BrowseActivity) BrowseActivity.CatalogueLoader.this.activityRef.get()).retryHandler.removeCallbacks(BrowseActivity.catalogueLoader);
                    }
                };
                // The request is built with both listeners and queued on the shared Volley queue.
                // Any exception while building or queuing it is logged and swallowed, which leaves
                // the spinner as it was.
                OlaPlayCatalogueRequest olaPlayCatalogueRequest = new OlaPlayCatalogueRequest(
                        mSuccessListener, mErrorListener);
                // Checked again because the activity reference can be cleared between the start of
                // run and this point.
                if (this.activityRef.get() == null) {
                    return;
                }
                (this.activityRef.get()).requestQueue.add(olaPlayCatalogueRequest);
            } catch (Exception e) {
                Logger.warn("TAG", e.getMessage());
            }
        }
    }

    /**
     * If the device is online and PlaySdk already holds both music categories and radio playlists,
     * the cached data is enough and only the indicators are hidden. Otherwise a fresh handler
     * posts a new CatalogueLoader with the spinner showing. For example, online with 4 categories
     * but 0 radio playlists still triggers a request.
     */
    private void refreshCatalogue() {
        if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getMusicCategories().size() > 0 && PlaySdk.getInstance().getRadioPlaylists().size() > 0) {
            progressBar.setVisibility(View.INVISIBLE);
            retryView.setVisibility(View.INVISIBLE);

        } else {
            retryView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // A new handler and loader are made on each attempt. The static catalogueLoader field
            // points at the latest one, so the listeners remove only that task.
            retryHandler = new Handler();
            catalogueLoader = new CatalogueLoader(this);
            retryHandler.post(catalogueLoader);
        }
    }

    public void setCurrentPlaylistId(String currentPlaylistId) {
        this.currentPlaylistId = currentPlaylistId;
    }

    /**
     * In content-view mode back closes the activity outright. In the tabbed mode it goes through
     * popFragmentOrFinish. Both paths log the same playlist-toggle event.
     */
    private void handleBackPress() {
        if (!TextUtils.isEmpty(getViewType()) && getViewType().equalsIgnoreCase("CONTENT_VIEW")) {
            Analytics.logPlaylistToggle("music_playlist_toggle", "3", "", "", String.valueOf(PlaySdk.getInstance().isConnected()), "view_off", "playlist_view", "back_click", "browse_view");
            finish();
        } else {
            popFragmentOrFinish();
            Analytics.logPlaylistToggle("music_playlist_toggle", "3", "", "", String.valueOf(PlaySdk.getInstance().isConnected()), "view_off", "playlist_view", "back_click", "browse_view");
        }
    }

    /**
     * When the back stack is empty, the activity finishes and clears isDataLoaded. popBackStack
     * and removeMediaFragment run in both cases. removeMediaFragment drops whatever fragment sits
     * in the browse_media container.
     */
    public void popFragmentOrFinish() {
        Logger.debug("Stack count", "" + getSupportFragmentManager().getBackStackEntryCount());
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            isDataLoaded = false;
        }
        getSupportFragmentManager().popBackStack();
        removeMediaFragment();
    }

    /**
     * Besides returning the card, this pushes it back into PlaySdk, so a caller that reads it also
     * resyncs the SDK's copy.
     */
    public PlayCard getPlayerState() {
        PlaySdk.getInstance().setPlayerState(playerState);
        return playerState;
    }

    public JSONObject getBottomPanelJson() {
        return bottomPanelJson;
    }

    public String getCurrentTrackId() {
        return currentTrackId;
    }

    public String getViewType() {
        return viewType;
    }

    public String getCurrentPlaylistId() {
        return currentPlaylistId;
    }

    /**
     * Called from onMediaItemsLoaded with the clamped item index. It marks media as available and
     * then asks playLastPlayedAudio to start the item stored by loadLastPlayed. With no player
     * card it does nothing.
     */
    void setPlaybackPosition(int position) {
        if (playerState == null) {
            return;
        }
        playerState.setItemPosition(position);
        playerState.setMediaAvailable(true);
        playLastPlayedAudio();
    }

    /**
     * Ignored when the screen is not visible. Otherwise the received item replaces the card's song
     * and the UI is redrawn through refreshPlayerUi. playerState must be non-null here because it
     * is not checked.
     */
    void updatePlayingItem(SongItem newItem) {

        if (!isVisible) {
            return;
        }
        playerState.setSongItem(newItem);
        playerState.setMediaAvailable(true);
        refreshPlayerUi();
    }

    /**
     * Only plays when loadLastPlayed has stored an item whose media type is "audio". Offline video
     * items that loadLastPlayed accepts are not started here. It marks the session as music,
     * builds a play command from the stored item's id, index and playlist, and attaches the full
     * media item list as a JSON array under PLAYLIST.
     */
    public void playLastPlayedAudio() {
        if (lastPlayedItem != null) {
            MediaInfo media = lastPlayedItem.getMediaInfo();
            if (media != null) {
                if ("audio".equalsIgnoreCase(media.getMediaType())) {
                    Logger.debug(LOG_TAG, "Start last played Music");
                    PlaySdk.getInstance().getSessionPreferences().save("session_type", "session_music");
                    JSONObject command = CommandBuilder.buildPlayCommand("action_play", "action_play", lastPlayedItem.getItemId(), lastPlayedItem.getItemIndex(), String.valueOf(lastPlayedItem.getPlaylistId()), Constants.PlayingMode.AUDIO.getValue(), "playlist", media);
                    try {
                        // Gson serialises the SDK's media items and org.json re-parses them into a
                        // JSONArray. A parse failure is logged and the command is still sent
                        // without the list.
                        command.put("PLAYLIST", new JSONArray(new Gson().toJson(PlaySdk.getInstance().getMediaItems())));
                    } catch (JSONException e) {
                        Logger.error(LOG_TAG, e.getMessage());
                    }
                    PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
                }
            }
        }
    }

    /**
     * Redraws the compact bottom bar. Online with at least one music category, the last-played
     * media info is drawn first and the current song item then overrides it. Offline or without
     * categories, only last-played text is shown with a disabled play button. In both cases
     * bottomSongTitle receives the artist, album, playlist or app name, and bottomSongName
     * receives the title.
     */
    public void updateBottomPlayer() {

        try {
            if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getMusicCategories().size() > 0) {
                if (playerState != null) {
                    if (playerState.getLastPlayed() != null && playerState.getLastPlayed().getMediaInfo() != null) {
                        // The subtitle prefers the artist, then the album, and falls back to empty
                        // text when MediaUtils.isValid rejects both.
                        if (MediaUtils.isValid(playerState.getLastPlayed().getMediaInfo().getArtistName())) {
                            bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getArtistName());
                        } else if (MediaUtils.isValid(playerState.getLastPlayed().getMediaInfo().getAlbumName())) {
                            bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getAlbumName());
                        } else {
                            bottomSongTitle.setText("");
                        }
                        bottomSongName.setText(playerState.getLastPlayed().getMediaInfo().getTitle());
                        bottomPlayImage.setImageUrl(MediaUtils.normalizeUrl(playerState.getLastPlayed().getMediaInfo().getImageUrl()), imageLoader);
                        // The same values are cached in bottomPanelJson so updateBottomPanel can
                        // show them in the expanded pane.
                        bottomPanelJson.put("BottomImage",playerState.getLastPlayed().getMediaInfo().getImageUrl());
                        bottomPanelJson.put("BottomTitle",playerState.getLastPlayed().getMediaInfo().getTitle());
                        bottomPanelJson.put("BottomName",playerState.getLastPlayed().getMediaInfo().getArtistName());
                        setBottomPanelJson(bottomPanelJson);
                    }
                    SongItem songItem = playerState.getSongItem();
                    if (songItem != null) {
                        // currentContentId follows the song URL. It is changed only when the URL
                        // is non-null and differs without regard to case.
                        if (songItem.getUrl() != null && !songItem.getUrl().equalsIgnoreCase(currentContentId)) {
                            currentContentId = songItem.getUrl();
                        }
                        bottomPlayImage.setImageUrl(songItem.getImageUrl(), imageLoader);
                        bottomPanelJson.put("BottomImage",songItem.getImageUrl());
                        if (MediaUtils.isValid(songItem.getName())) {
                            bottomSongName.setText(songItem.getName());
                            bottomPanelJson.put("BottomTitle",songItem.getName());
                        }
                        if (MediaUtils.isValid(songItem.getPlaylistName())) {
                            bottomSongTitle.setText(songItem.getPlaylistName());
                            bottomPanelJson.put("BottomName",songItem.getPlaylistName());

                        } else if (MediaUtils.isValid(songItem.getAppName())) {
                            bottomSongTitle.setText(songItem.getAppName());
                            bottomPanelJson.put("BottomName",songItem.getAppName());

                        } else {
                            bottomSongTitle.setText("");
                        }
                        // The button is enabled first and then given an icon by mode. Radio while
                        // playing shows stop, other modes while playing show pause. When paused,
                        // locked video disables the button and unlocked video keeps its current
                        // icon. Every other mode shows an enabled play icon.
                        MediaUtils.setButtonState(this, true, bottomPlayPause, DrawableRes.ic_play_black_small);
                        if (PlaySdk.getInstance().isMediaPlaying()) {
                            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                                bottomPlayPause.setImageResource(DrawableRes.ic_stop_black_small);
                            } else {
                                bottomPlayPause.setImageResource(DrawableRes.ic_pause_black_small);
                            }
                        } else {
                            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue()) {
                                if (PlaySdk.getInstance().isVideoControlLocked()) {
                                    MediaUtils.setButtonState(this, false, bottomPlayPause, DrawableRes.ic_play_black_small);
                                }
                            } else {
                                bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                                MediaUtils.setButtonState(this, true, bottomPlayPause, DrawableRes.ic_play_black_small);
                            }
                        }
                    }
                    // The listener is replaced on every redraw, so it always closes over the
                    // current playerState. Audio and video toggle pause and play through the music
                    // service target. Radio starts or stops the selected station. Any other mode
                    // (for example no session yet) reloads the last-played playlist.
                    bottomPlayPause.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!(PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue() || PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue())) {
                                if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                                    PlaySdk.getInstance().setAutoResume(false);
                                    if (PlaySdk.getInstance().isMediaPlaying()) {
                                        // Stopping radio updates SDK state and the fragments
                                        // before the stop command goes out, so the lists redraw
                                        // without waiting for a sync.
                                        Analytics.logContentEvent("content", "1", playerState.getSongItem().getUrl(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "radio", "3", "playlist_view", "radio_stop", "");
                                        PlaySdk.getInstance().setMediaPlaying(false);
                                        refreshFragments();
                                        bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                                        sendRadioStopCommand(playerState, true, "");
                                    } else {
                                        // The "last_played" event is logged only when the current
                                        // song's content id equals the last-played playlist id,
                                        // compared without regard to case.
                                        if (playerState.getSongItem() != null && playerState.getSongItem().getContentId() != null) {
                                            if (playerState.getLastPlayed() != null && playerState.getSongItem().getContentId().equalsIgnoreCase(String.valueOf(playerState.getLastPlayed().getPlaylistId()))) {
                                                Analytics.logContentEvent("content", "1", playerState.getSongItem().getContentId(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "radio", "3", "playlist_view", "last_played", "");
                                            }
                                        }
                                        Analytics.logContentEvent("content", "1", playerState.getSongItem().getUrl(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "radio", "3", "playlist_view", "radio_start", "");
                                        PlaySdk.getInstance().setMediaPlaying(true);
                                        refreshFragments();
                                        bottomPlayPause.setImageResource(DrawableRes.ic_stop_black_small);
                                        sendRadioStartCommand(playerState, true, "");
                                    }
                                } else {
                                    if (playerState.getLastPlayed() != null) {
                                        loadLastPlayed(playerState.getLastPlayed());
                                    }
                                }
                            } else {
                                // In pause, the listen segment from startPosition to
                                // currentPosition is logged unless tracking is disabled.
                                // startPosition then moves to currentPosition, so the next segment
                                // starts where this one ended. For example, a segment from 30 to
                                // 95 is logged and the next starts at 95.
                                JSONObject command = null;
                                PlaySdk.getInstance().setAutoResume(false);
                                if (PlaySdk.getInstance().isMediaPlaying()) {
                                    Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "pause", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                                    if (!PlaySdk.getInstance().isTrackingDisabled()) {
                                        Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "pause_click", "3");
                                    }
                                    PlaySdk.getInstance().setAutoTransition(false);
                                    PlaySdk.getInstance().setLastAction("pause_click");
                                    Logger.debug("start_time", String.valueOf(startPosition) + "end_time " + String.valueOf(currentPosition));
                                    startPosition = currentPosition;
                                    PlaySdk.getInstance().setStartPosition(startPosition);
                                    PlaySdk.getInstance().setMediaPlaying(false);
                                    refreshFragments();
                                    // The playlist fragment is told about the new play state only
                                    // in audio mode, so its highlighted row matches the bottom
                                    // bar.
                                    if (playListFragment != null && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                                        playListFragment.onPlaylistUpdated(playerState);
                                    }
                                    bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                                    // The lock is released after 1000 ms on the main thread.
                                    // Pressing play clears the lock at once, so a
                                    // play within that second is not blocked.
                                    PlaySdk.getInstance().getPlayerReceiver(getApplicationContext()).setCommandLocked(true);
                                    // Delayed on mainHandler, so the unlock runs on the main
                                    // thread even if the pause happened during a sync burst.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlaySdk.getInstance().getPlayerReceiver(getApplicationContext()).setCommandLocked(false);
                                        }
                                    }, 1000);
                                    command = JsonCommands.pauseCommand();
                                } else {
                                    // Playing logs the optional last-played event and a play
                                    // control event, drops the command lock at once, and then
                                    // sends the play command built below.
                                    if (playerState.getSongItem() != null && playerState.getSongItem().getContentId() != null) {
                                        if (playerState.getLastPlayed() != null && playerState.getSongItem().getContentId().equalsIgnoreCase(String.valueOf(playerState.getLastPlayed().getPlaylistId()))) {
                                            Analytics.logContentEvent("content", "3", playerState.getSongItem().getContentId(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "audio", "3", "last_played", "last_played", "");
                                        }
                                    }
                                    PlaySdk.getInstance().setLastAction("play_click");
                                    Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "play", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                                    PlaySdk.getInstance().getPlayerReceiver(getApplicationContext()).setCommandLocked(false);
                                    PlaySdk.getInstance().setMediaPlaying(true);
                                    refreshFragments();
                                    if (playListFragment != null && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                                        playListFragment.onPlaylistUpdated(playerState);
                                    }
                                    bottomPlayPause.setImageResource(DrawableRes.ic_pause_black_small);
                                    command = JsonCommands.playCommand();
                                }
                                // The command is either the pause or the play command chosen
                                // above, sent with a last argument of 0 to the music service
                                // target.
                                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
                            }
                        }
                    });
                }
            } else {
                // Offline or without catalogue data, the bar still names the last-played item when
                // one exists but disables the play button. Without a last-played item only the
                // disabled play icon is shown.
                if (playerState != null && playerState.getLastPlayed() != null && playerState.getLastPlayed().getMediaInfo() != null) {
                    if (MediaUtils.isValid(playerState.getLastPlayed().getMediaInfo().getArtistName())) {
                        bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getArtistName());
                    } else if (MediaUtils.isValid(playerState.getLastPlayed().getMediaInfo().getAlbumName())) {
                        bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getAlbumName());
                    } else {
                        bottomSongTitle.setText("");
                    }
                    bottomSongName.setText(playerState.getLastPlayed().getMediaInfo().getTitle());
                    bottomPlayImage.setImageUrl(MediaUtils.normalizeUrl(playerState.getLastPlayed().getMediaInfo().getImageUrl()), imageLoader);
                    bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                    MediaUtils.setButtonState(this, false, bottomPlayPause, DrawableRes.ic_play_black_small);
                } else {
                    bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                    MediaUtils.setButtonState(this, false, bottomPlayPause, DrawableRes.ic_play_black_small);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the SDK reports a connection. Offline, it shows the banner, logs an error
     * whose last argument reflects isDataLoaded, and hides the banner again after 4000 ms through
     * a post on the banner view itself.
     */
    public void showNoInternetMessage() {

        if (!PlaySdk.getInstance().isConnected()) {
            snackbarPlaylist.setVisibility(View.VISIBLE);
            if (isDataLoaded) {
                Analytics.logError("byod_error", "3", "browse_view", getResources().getString(StringRes.no_play_internet), String.valueOf(PlaySdk.getInstance().isConnected()), "true");
            } else {
                Analytics.logError("byod_error", "3", "browse_view", getResources().getString(StringRes.no_play_internet), String.valueOf(PlaySdk.getInstance().isConnected()), "false");

            }

            snackbarPlaylist.postDelayed(new Runnable() {
                @Override
                public void run() {
                    snackbarPlaylist.setVisibility(View.GONE);
                }
            }, 4000);

        }

    }

    /**
     * Builds a dialog from the dialog_media_not_connected layout. The title and message pair is
     * chosen by ride state: a booking status of 4 or a ride status of "IN_PROGRESS"
     * (case-insensitive) selects the post-ride texts, and anything else selects the pre-ride
     * texts.
     */
    public void showMediaNotConnectedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(LayoutRes.dialog_media_not_connected, null);
        dialogBuilder.setView(dialogView);
        TextView msgHeader = (TextView) dialogView.findViewById(IdRes.dialog_msg);
        TextView msgDetails = (TextView) dialogView.findViewById(IdRes.dialog_msg_media_not_connected);
        if (PlaySdk.getInstance().getBookingStatus() == 4 || "IN_PROGRESS".equalsIgnoreCase(PlaySdk.getInstance().getRideStatus())) {
            msgDetails.setText(getResources().getString(StringRes.dialog_radio_post_ride_msg));
            msgHeader.setText(getResources().getString(StringRes.dialog_radio_post_ride_title));
        } else {

            msgDetails.setText(getResources().getString(StringRes.dialog_msg_radio_pre_ride));
            msgHeader.setText(getResources().getString(StringRes.dialog_title_radio_pre_ride));

        }
        dialogBuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isVisible is set and the listeners are registered before the layout is inflated. The
        // views are then looked up, the player card, image loader, handlers, audio manager and
        // request queue are fetched, and the bottom bar is drawn once before either view mode is
        // built.
        super.onCreate(savedInstanceState);
        isVisible = true;
        registerPlayerListeners();
        setContentView(LayoutRes.activity_browse);
        progressBar = (ProgressBar) findViewById(IdRes.progressbar);
        drawUpImage = (NetworkImageView) findViewById(IdRes.draw_up);
        musicCardView = (RelativeLayout) findViewById(IdRes.music_card_view);
        bottomPlayImage = (NetworkImageView) findViewById(IdRes.bottom_play_image);
        bottomPlayPause = (ImageButton) findViewById(IdRes.bottom_play_pause);
        bottomSongTitle = (TextView) findViewById(IdRes.bottom_song_title);
        bottomSongName = (TextView) findViewById(IdRes.bottom_song_name);
        slidingPane = (View) findViewById(IdRes.sliding_pane);
        fragmentsContainer = (RelativeLayout) findViewById(IdRes.fragments);
        slideInAnimation = AnimationUtils.loadAnimation(this, AnimRes.push_down_out);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AnimRes.push_down_in);
        snackbarPlaylist = (TextView) findViewById(IdRes.snackbar_playlist);
        retryView = (RelativeLayout) findViewById(IdRes.retry_view);
        bottomPlayImage.setBackgroundResource(DrawableRes.ic_placeholder_music);
        // The card is fetched again in the content-view branch below, so both branches end up
        // holding PlaySdk's current card.
        playerState = PlaySdk.getInstance().getPlayerState();
        imageLoader = PlaySdk.getInstance().getNetworkProvider(getApplicationContext()).getImageLoader();
        mainHandler = new Handler(this.getMainLooper());
        audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        requestQueue = PlaySdk.getInstance().getNetworkProvider(this.getApplicationContext()).getRequestQueue();
        // The intent extra is read under the key "CONTENT_VIEW". Content-view mode is entered only
        // when that extra's value is also "CONTENT_VIEW" and LABEL_ID is non-empty. Any other
        // intent builds the tabbed catalogue.
        String viewType = getIntent().getStringExtra("CONTENT_VIEW");
        retryView.setVisibility(View.INVISIBLE);
        updateBottomPlayer();
        // The compact music card responds to swipes through SlidingPaneTouchListener. The draw-up
        // image expands the pane on a plain click.
        musicCardView.setOnTouchListener(new SlidingPaneTouchListener(this));
        drawUpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSlidingPane();
                isPlayerExpanded = true;
            }
        });
        musicFragment = new MusicFragment();
        radioFragment = new RadioFragment();
        if (viewType != null && viewType.equalsIgnoreCase("CONTENT_VIEW")
                && !TextUtils.isEmpty(getIntent().getStringExtra("LABEL_ID"))) {
            setViewType(viewType);
            playerState = PlaySdk.getInstance().getPlayerState();
            // Online, a playlist page command for the ID extra goes to the music service target
            // and the fragment opens with that ID. Offline, no command is sent and the fragment
            // opens with LABEL_ID instead.
            if (PlaySdk.getInstance().isConnected()) {
                JSONObject command = CommandBuilder.buildPlaylistPageCommand("playlist", getIntent().getStringExtra("ID"), "1", "3");
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
                showPlaylistFragment(new PlayListFragment(), getIntent().getStringExtra("ID"), getIntent().getStringExtra("PLAYLIST_NAME"), getIntent().getStringExtra("PLAYLIST_IMAGE"));
            } else {
                showPlaylistFragment(new PlayListFragment(), getIntent().getStringExtra("LABEL_ID"), getIntent().getStringExtra("PLAYLIST_NAME"), getIntent().getStringExtra("PLAYLIST_IMAGE"));
            }
        } else {
            // The catalogue fetch starts before the tabs exist. Its response only reaches the
            // fragments, which are created a few lines above, so the order is safe for the
            // listeners. The toolbar gets a close icon in place of the up arrow, and the starting
            // tab comes from KEY_CURRENT_PAGE, defaulting to 0.
            refreshCatalogue();
            setViewType("PLAYLIST_VIEW");
            Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(StringRes.entertainment));
                getSupportActionBar().setHomeAsUpIndicator(DrawableRes.ic_close_white);
            }
            ViewPager viewPager = (ViewPager) findViewById(IdRes.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(IdRes.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // setupTabs must follow setupWithViewPager, because it reads tabs 0 and 1, which exist
            // only after the pager adapter has its two fragments.
            setupTabs();
            viewPager.setCurrentItem(getIntent().getIntExtra("KEY_CURRENT_PAGE", 0));
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshCatalogue();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the three registrations made in registerPlayerListeners, so the SDK stops
        // calling into a destroyed activity.
        PlaySdk.getInstance().removePlaybackListener((PlaybackListener) this);
        PlaySdk.getInstance().removeSyncListener((SyncListener) this);
        PlaySdk.getInstance().removeRadioListener((RadioEventListener) this);
    }

    //click event for action bar close button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close button in the toolbar finishes the activity and clears the static
        // isDataLoaded. The method returns false for it instead of passing it to the superclass.
        // Other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isDataLoaded = false;
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Along with onStop, this brackets the period in which SDK callbacks may redraw views.
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Removes the fragment in the browse_media container if there is one. The transaction is
     * committed even when it is empty.
     */
    private void removeMediaFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.browse_media);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.commit();
    }

    /**
     * The order here fixes the tab indices used in setupTabs: music at 0 and radio at 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        PlayerPagerAdapter adapter = new PlayerPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(musicFragment);
        adapter.addFragment(radioFragment);
        viewPager.setAdapter(adapter);
    }


    /**
     * Replaces the two tab headers with inflated custom views holding a title and an icon. Tab
     * selection sets alpha 1.0 on the selected tab and 0.8 on the unselected one, and logs a
     * category event. tabLayout.getTabAt(0) and (1) must both return tabs, or setCustomView
     * throws.
     */
    private void setupTabs() {
        View songsTabView = LayoutInflater.from(getApplicationContext()).inflate(LayoutRes.tab_view_browse, null);
        TextView tabTitle = (AppCompatTextView) songsTabView.findViewById(IdRes.tab_title);
        tabTitle.setText(StringRes.music);
        tabTitle.setAlpha(1.0F);
        ImageView imageView = (ImageView) songsTabView.findViewById(IdRes.tab_icon);
        imageView.setImageResource(DrawableRes.ic_music_white);
        imageView.findViewById(IdRes.tab_icon).setAlpha(1.0F);
        View radioTabView = LayoutInflater.from(getApplicationContext()).inflate(LayoutRes.tab_view_browse, null);
        ((AppCompatTextView) radioTabView.findViewById(IdRes.tab_title)).setText(StringRes.radio);
        ((ImageView) radioTabView.findViewById(IdRes.tab_icon)).setImageResource(DrawableRes.ic_radio_white);
        TabLayout.Tab songsTab = tabLayout.getTabAt(0);
        songsTab.setCustomView(songsTabView);
        TabLayout.Tab radioTab = tabLayout.getTabAt(1);
        radioTab.setCustomView(radioTabView);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(IdRes.tab_icon).setAlpha(1.0F);
                tab.getCustomView().findViewById(IdRes.tab_title).setAlpha(1.0F);
                // The music tab is recognised by comparing its custom view with songsTabView. Any
                // other selection is treated as the radio tab.
                if (tab.getCustomView() == songsTabView) {
                    // Online, the count is recomputed from the SDK's current music categories
                    // before logging. Offline, the last stored count is logged, as set by the
                    // catalogue response or an earlier selection.
                    if (PlaySdk.getInstance().isConnected()) {
                        songCountText = String.valueOf(PlaySdk.getInstance().getMusicCategories().size());
                        Analytics.logCategory("category", "3", "1", String.valueOf(PlaySdk.getInstance().isConnected()), songCountText, "browse_view", "");
                    } else {
                        Analytics.logCategory("category", "3", "1", String.valueOf(PlaySdk.getInstance().isConnected()), songCountText, "browse_view", "");
                    }
                } else {
                    // Same pattern for radio, with the count taken from the radio playlists.
                    if (PlaySdk.getInstance().isConnected()) {
                        radioCountText = String.valueOf(PlaySdk.getInstance().getRadioPlaylists().size());
                        Analytics.logCategory("category", "1", "2", String.valueOf(PlaySdk.getInstance().isConnected()), radioCountText, "browse_view", "");
                    } else {
                        Analytics.logCategory("category", "1", "2", String.valueOf(PlaySdk.getInstance().isConnected()), radioCountText, "browse_view", "");
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(IdRes.tab_icon).setAlpha(0.8F);
                tab.getCustomView().findViewById(IdRes.tab_title).setAlpha(0.8F);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Everything runs in a post to mainHandler, so sync callbacks from any thread can call this.
     * It redraws the expanded pane, then the bottom bar, then refreshes the fragments according to
     * mode. Nothing happens when playerState is null, and the fragment part needs a song item.
     */
    private void refreshPlayerUi() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerState != null) {
                    updateBottomPanel();
                    updateBottomPlayer();
                    if (playerState.getSongItem() != null) {
                        if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                            refreshFragments();
                        } else if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue()) {
                            refreshFragments();
                        } else if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                            // In audio mode the fragments are refreshed only when the playlist
                            // name changes. For example, two syncs within the same playlist
                            // refresh once, and a switch to another playlist refreshes again.
                            // onConnectionLost clears currentTrackId, which forces the next audio
                            // sync to refresh.
                            if (playerState.getSongItem().getPlaylistName() != null && !playerState.getSongItem().getPlaylistName().equalsIgnoreCase(getCurrentTrackId())) {
                                refreshFragments();
                                setCurrentTrackId(playerState.getSongItem().getPlaylistName());
                            }
                        }
                        if (playListFragment != null) {
                            // Radio and video always push the card to the playlist fragment and
                            // clear the stored id. Audio pushes only when the song name differs
                            // from getCurrentPlaylistId(), and then stores the playlist name.
                            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue() || PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue()) {
                                playListFragment.onPlaylistUpdated(playerState);
                                setCurrentPlaylistId("");
                            } else {
                                if (playerState.getSongItem().getName() != null && !playerState.getSongItem().getName().equalsIgnoreCase(getCurrentPlaylistId())) {
                                    playListFragment.onPlaylistUpdated(playerState);
                                    setCurrentPlaylistId(playerState.getSongItem().getPlaylistName());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The fragment argument must be a PlayListFragment, or the cast into the field throws
     * ClassCastException. Its id, title and image go in as PLAYLIST_ID, playlist_name and
     * playlist_image. The transaction replaces fragment_layout and is added to the back stack,
     * which is what popFragmentOrFinish later pops.
     */
    public void showPlaylistFragment(Fragment playListFragment, String id, String playListTitle, String imageUrl) {
        Bundle playlistArgs = new Bundle();
        playlistArgs.putString("PLAYLIST_ID", id);
        playlistArgs.putString("playlist_name", playListTitle);
        playlistArgs.putString("playlist_image", imageUrl);
        this.playListFragment = (PlayListFragment) playListFragment;
        playListFragment.setArguments(playlistArgs);
        String fragmentTag = playListFragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(IdRes.fragment_layout, playListFragment, fragmentTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Registers this activity with PlaySdk as playback, sync and radio listener, so
     * setRadioPlaying and playAdjacentRadio, which notify every radio listener, also call this
     * activity's onRadioStationStarted.
     */
    private void registerPlayerListeners() {
        PlaySdk.getInstance().addPlaybackListener((PlaybackListener) this);
        PlaySdk.getInstance().addSyncListener((SyncListener) this);
        PlaySdk.getInstance().addRadioListener((RadioEventListener) this);
    }

    //update sliding panel details on basis of play state;
    private void updateBottomPanel() {
        // Fills the expanded player. The views are looked up on every call, and these locals
        // shadow the fields of the same name for the compact bar. Online with catalogue data,
        // several sources write the same views in turn, and each later write wins: the cached
        // JSON, then the last-played item twice, then the song item. The click and slider
        // listeners are attached last. Offline, the last-played text is shown and every control is
        // greyed and disabled.
        TextView bottomSongTitle = (TextView) findViewById(IdRes.full_music_title);
        TextView bottomSongName = (TextView) findViewById(IdRes.full_music_name);
        NetworkImageView bottomPlayImage = (NetworkImageView) findViewById(IdRes.full_play_image);
        final ImageButton bottomPlayPause = (ImageButton) findViewById(IdRes.play_pause);
        ImageButton bottomNext = (ImageButton) findViewById(IdRes.full_next);
        ImageButton bottomPrevious = (ImageButton) findViewById(IdRes.full_previous);
        SeekBar bottomSeek = (SeekBar) findViewById(IdRes.full_media_seek_bar);
        final SeekBar volumeBarPanel = (SeekBar) findViewById(IdRes.volume_bar_panel);
        final ImageButton bottomVolumeMute = (ImageButton) findViewById(IdRes.btn_volume_mute);
        final ImageButton bottomVolumeUnmute = (ImageButton) findViewById(IdRes.btn_volume_unmute);
        TextView bottomDuration = (TextView) findViewById(IdRes.media_duration);
        final TextView bottomMediaLabel = (TextView) findViewById(IdRes.playing_status);
        final TextView bottomLikePlayText = (TextView) findViewById(IdRes.like_play_text);
        LinearLayout likeMyPlaySong = (LinearLayout) findViewById(IdRes.like_play_song);
        final ImageView likeMyPlayIcon = (ImageView) findViewById(IdRes.like_play_icon);
        LinearLayout playerSeek = (LinearLayout) findViewById(IdRes.player_seek);
        // Called on every redraw, so each refresh while offline shows the banner again and logs
        // another error.
        showNoInternetMessage();
        if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getMusicCategories().size() > 0) {
            try {
                if (getBottomPanelJson() != null) {
                    try {
                        // BottomName is read with optString, but BottomTitle and BottomImage use
                        // getString, which throws when the key is absent. A missing BottomTitle
                        // therefore also skips the image line, through the inner catch.
                        if (!TextUtils.isEmpty(getBottomPanelJson().optString("BottomName"))) {
                            bottomSongTitle.setText(getBottomPanelJson().getString("BottomName"));
                        }
                        if (!TextUtils.isEmpty(getBottomPanelJson().getString("BottomTitle"))) {
                            bottomSongName.setText(getBottomPanelJson().getString("BottomTitle"));
                        }
                        if (!TextUtils.isEmpty(getBottomPanelJson().getString("BottomImage"))) {
                            bottomPlayImage.setImageUrl(MediaUtils.normalizeUrl(getBottomPanelJson().getString("BottomImage")), imageLoader);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (playerState.getLastPlayed() != null && playerState.getLastPlayed().getMediaInfo() != null) {
                    if (MediaUtils.isValid(playerState.getLastPlayed().getMediaInfo().getArtistName())) {
                        bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getArtistName());
                    } else if (MediaUtils.isValid(playerState.getLastPlayed().getMediaInfo().getAlbumName())) {
                        bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getAlbumName());
                    } else {
                        bottomSongTitle.setText("");
                    }
                    bottomSongName.setText(playerState.getLastPlayed().getMediaInfo().getTitle());
                    bottomPlayImage.setImageUrl(MediaUtils.normalizeUrl(playerState.getLastPlayed().getMediaInfo().getImageUrl()), imageLoader);
                }
                bottomVolumeMute.setImageResource(DrawableRes.ic_mute_card);
                bottomVolumeUnmute.setImageResource(DrawableRes.ic_volume_card);
                // These read the card's next and previous flags as they stand now. The radio
                // branch further down rewrites the flags, so those changes reach the buttons on
                // the next redraw.
                MediaUtils.setButtonState(this, playerState.isPreviousEnabled(), bottomPrevious, DrawableRes.ic_previous_black);
                MediaUtils.setButtonState(this, playerState.isNextEnabled(), bottomNext, DrawableRes.ic_next_black);
                // While playing, radio shows a big stop icon and hides the seek row, and other
                // modes show pause with the seek row visible. While paused, locked video greys out
                // all three transport buttons. Unlocked video keeps its current icons. Audio and
                // radio show play.
                if (PlaySdk.getInstance().isMediaPlaying()) {
                    try {
                        if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                            bottomPlayPause.setImageResource(DrawableRes.ic_stop_black_big);
                            playerSeek.setVisibility(View.INVISIBLE);
                            bottomPanelJson.put("stop", true);
                        }
                        else {
                            playerSeek.setVisibility(View.VISIBLE);
                            bottomPlayPause.setImageResource(DrawableRes.ic_pause_black_big);
                            bottomPanelJson.put("pause", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue()) {
                        if (PlaySdk.getInstance().isVideoControlLocked()) {
                            MediaUtils.setButtonState(this, false, bottomPrevious, DrawableRes.ic_previous_black);
                            MediaUtils.setButtonState(this, false, bottomNext, DrawableRes.ic_next_black);
                            MediaUtils.setButtonState(this, false, bottomPlayPause, DrawableRes.ic_play_black_big);
                            bottomPlayPause.setImageResource(DrawableRes.ic_play_grey_big);
                        }
                    } else {
                        playerSeek.setVisibility(View.VISIBLE);
                        bottomPlayPause.setImageResource(DrawableRes.ic_play_black_big);
                        try {
                            bottomPanelJson.put("play", true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Built lazily and then reused. Five seconds after the last slider or mute action
                // it resets the bar to the stored volume and turns volume syncing back on. That
                // syncing is switched off in onStartTrackingTouch.
                if (volumeHideTask == null) {
                    volumeHideTask = new Runnable() {
                        @Override
                        public void run() {
                            volumeBarPanel.setProgress(PlaySdk.getInstance().getPlaybackSettings().getVolume());
                            PlaySdk.getInstance().setVolumeSyncEnabled(true);
                        }
                    };
                }


                volumeBarPanel.setProgress(PlaySdk.getInstance().getPlaybackSettings().getVolume());

                // The last-played item writes the title into bottomSongTitle and the artist into
                // bottomSongName, the reverse of the earlier block. It also sets the seek bar to
                // whole thousands: a duration of 215000 gives a maximum of 215.
                if (playerState.getLastPlayed() != null) {
                    LastPlayedData lastPlayed = playerState.getLastPlayed();

                    if (lastPlayed.getMediaInfo() != null) {
                        bottomPlayImage.setImageUrl(lastPlayed.getMediaInfo().getImageUrl(), imageLoader);
                        bottomSongTitle.setText(lastPlayed.getMediaInfo().getTitle());
                        try {
                            bottomPanelJson.put("BottomTitle", lastPlayed.getMediaInfo().getTitle());
                            bottomPanelJson.put("BottomImage", lastPlayed.getMediaInfo().getImageUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (MediaUtils.isValid(lastPlayed.getMediaInfo().getArtistName())) {
                            bottomSongName.setText(lastPlayed.getMediaInfo().getArtistName());
                            try {
                                bottomPanelJson.put("BottomName", lastPlayed.getMediaInfo().getArtistName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            bottomSongName.setText("");
                        }
                    }
                    bottomSeek.setMax(lastPlayed.getDuration() / 1000);
                    bottomSeek.setProgress(lastPlayed.getPosition() / 1000);
                    // A zero duration is shown as the literal "0:00" instead of being passed to
                    // the formatter.
                    if (lastPlayed.getDuration() == 0) {
                        bottomDuration.setText("0:00");
                    } else {
                        bottomDuration.setText(MediaUtils.formatDuration(lastPlayed.getDuration()));
                    }
                    // currentContentId is reset from the last-played content id here. The song
                    // item block below moves it to the song URL when that differs.
                    currentContentId = String.valueOf(lastPlayed.getContentId());
                }

                SongItem songItem = playerState.getSongItem();

                if (songItem != null) {

                    if (songItem.getUrl() != null && !songItem.getUrl().equalsIgnoreCase(currentContentId)) {
                        currentContentId = songItem.getUrl();
                    }
                    bottomPlayImage.setImageUrl(songItem.getImageUrl(), imageLoader);
                    try {
                        bottomPanelJson.put("BottomImage", songItem.getImageUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The status label reads Play_now while media plays and Play_continue
                    // otherwise.
                    if (PlaySdk.getInstance().isMediaPlaying()) {
                        bottomMediaLabel.setText(getResources().getString(StringRes.Play_now));
                    } else {
                        bottomMediaLabel.setText(getResources().getString(StringRes.Play_continue));
                    }
                    if (MediaUtils.isValid(songItem.getName())) {
                        bottomSongTitle.setText(songItem.getName());
                        try {
                            bottomPanelJson.put("BottomTitle", songItem.getName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    bottomSeek.setMax(playerState.getDuration() / 1000);
                    bottomSeek.setProgress(playerState.getPosition() / 1000);
                    // The duration label counts down: with a duration of 200000 and a position of
                    // 50000 it formats 150000.
                    bottomDuration.setText(MediaUtils.formatDuration(playerState.getDuration() - playerState.getPosition()));
                    if (MediaUtils.isValid(songItem.getPlaylistName())) {
                        bottomSongName.setText(songItem.getPlaylistName());
                        try {
                            bottomPanelJson.put("BottomName", songItem.getPlaylistName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (MediaUtils.isValid(songItem.getAppName())) {
                        bottomSongName.setText(songItem.getAppName());
                        try {
                            bottomPanelJson.put("BottomName", songItem.getAppName());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        bottomSongName.setText("");
                    }
                }
                // In radio mode the station index decides which skip buttons are allowed. With 5
                // stations, index 0 disables previous and index 4 disables next, and every index
                // in between enables both.
                if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {

                    if (currentRadioIndex != 0) {
                        playerState.setPreviousEnabled(true);
                    } else {
                        playerState.setPreviousEnabled(false);
                    }
                    if (currentRadioIndex == PlaySdk.getInstance().getRadioPlaylists().size() - 1) {
                        playerState.setNextEnabled(false);
                    } else {
                        playerState.setNextEnabled(true);
                    }
                }

                bottomNext.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // isUserSkip is set first. In audio and video it is cleared again within
                        // the same click. In radio mode it stays true, so onPlayerSync skips its
                        // end-of-track log until a later audio or video skip clears it.
                        isUserSkip = true;
                        // Audio and video close the current listen segment, move startPosition to
                        // currentPosition, and send the next command to the music service target.
                        // Radio instead jumps to the following station through playAdjacentRadio.
                        if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue() || PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue()) {
                            if (!PlaySdk.getInstance().isTrackingDisabled()) {
                                Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "next_click", "3");
                            }
                            PlaySdk.getInstance().setAutoTransition(false);
                            isUserSkip = false;
                            PlaySdk.getInstance().setLastAction("next_click");
                            Logger.debug("start_time", String.valueOf(startPosition) + "end_time " + String.valueOf(currentPosition));

                            startPosition = currentPosition;
                            PlaySdk.getInstance().setStartPosition(startPosition);
                            Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "next", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                            sendSkipCommand(1, playerState);

                        } else if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                            Analytics.logPlayerControl("player_control", "1", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "0", "next", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                            playAdjacentRadio(1, playerState);
                        }
                    }
                });
                bottomPrevious.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Mirrors the next button with a step of -1: a previous command for audio
                        // and video, and the preceding station for radio.
                        isUserSkip = true;
                        if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue() || PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue()) {
                            if (!PlaySdk.getInstance().isTrackingDisabled()) {
                                Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "previous_click", "3");
                            }
                            PlaySdk.getInstance().setAutoTransition(false);
                            isUserSkip = false;
                            PlaySdk.getInstance().setLastAction("previous_click");
                            Logger.debug("start_time", String.valueOf(startPosition) + "end_time " + String.valueOf(currentPosition));

                            startPosition = currentPosition;
                            PlaySdk.getInstance().setStartPosition(startPosition);
                            Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "previous", "", "", playerState.getSongItem().getUrl(), currentPosition, "");

                            sendSkipCommand(-1, playerState);
                        } else if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                            Analytics.logPlayerControl("player_control", "1", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "0", "previous", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                            playAdjacentRadio(-1, playerState);
                        }
                    }

                });

                // Same play, pause and stop logic as the compact bar's listener. It also updates
                // the status label, and sets both this pane's big icon and the compact bar's small
                // icon through BrowseActivity.this.
                bottomPlayPause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!(PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.VIDEO.getValue() || PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue())) {
                            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                                PlaySdk.getInstance().setAutoResume(false);
                                if (PlaySdk.getInstance().isMediaPlaying()) {
                                    Analytics.logContentEvent("content", "1", playerState.getSongItem().getUrl(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "radio", "", "playlist_view", "radio_stop", "");
                                    PlaySdk.getInstance().setMediaPlaying(false);
                                    refreshFragments();
                                    bottomMediaLabel.setText(getResources().getString(StringRes.Play_continue));
                                    bottomPlayPause.setImageResource(DrawableRes.ic_play_black_big);
                                    BrowseActivity.this.bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                                    sendRadioStopCommand(playerState, true, "");
                                } else {
                                    if (playerState.getSongItem() != null && playerState.getSongItem().getContentId() != null) {
                                        if (playerState.getLastPlayed() != null && playerState.getSongItem().getContentId().equalsIgnoreCase(String.valueOf(playerState.getLastPlayed().getPlaylistId()))) {
                                            Analytics.logContentEvent("content", "3", playerState.getSongItem().getContentId(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "audio", "3", "last_played", "last_played", "");
                                        }
                                    }
                                    // The radio_start event is logged here only when both a song
                                    // item and a last-played item exist.
                                    if (playerState.getSongItem() != null) {
                                        if (playerState.getLastPlayed() != null) {
                                            Analytics.logContentEvent("content", "1", playerState.getSongItem().getUrl(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "radio", "0", "playlist_view", "radio_start", "");
                                        }
                                    }
                                    PlaySdk.getInstance().setMediaPlaying(true);
                                    refreshFragments();
                                    bottomPlayPause.setImageResource(DrawableRes.ic_stop_black_big);
                                    BrowseActivity.this.bottomPlayPause.setImageResource(DrawableRes.ic_stop_black_small);
                                    bottomMediaLabel.setText(getResources().getString(StringRes.Play_now));
                                    sendRadioStartCommand(playerState, true, "");
                                }
                            } else {
                                if (playerState.getLastPlayed() != null) {
                                    loadLastPlayed(playerState.getLastPlayed());
                                }
                            }
                        } else {
                            // The empty object is only a placeholder. Both branches below replace
                            // it with a pause or play command before sending.
                            JSONObject command = new JSONObject();
                            PlaySdk.getInstance().setAutoResume(false);
                            if (PlaySdk.getInstance().isMediaPlaying()) {
                                PlaySdk.getInstance().setLastAction("pause_click");
                                Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "pause_click", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                                if (!PlaySdk.getInstance().isTrackingDisabled()) {
                                    Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "pause_click", "3");
                                }
                                PlaySdk.getInstance().setAutoTransition(false);
                                Logger.debug("start_time", String.valueOf(startPosition) + "end_time " + String.valueOf(currentPosition));

                                startPosition = currentPosition;

                                PlaySdk.getInstance().setStartPosition(startPosition);
                                PlaySdk.getInstance().setMediaPlaying(false);
                                refreshFragments();
                                if (playListFragment != null && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                                    playListFragment.onPlaylistUpdated(playerState);
                                }
                                bottomMediaLabel.setText(getResources().getString(StringRes.Play_continue));
                                bottomPlayPause.setImageResource(DrawableRes.ic_play_black_big);
                                BrowseActivity.this.bottomPlayPause.setImageResource(DrawableRes.ic_play_black_small);
                                // The same one-second command lock as the compact bar, so syncs
                                // arriving just after the pause do not flip the icons back to
                                // playing.
                                PlaySdk.getInstance().getPlayerReceiver(getApplicationContext()).setCommandLocked(true);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaySdk.getInstance().getPlayerReceiver(getApplicationContext()).setCommandLocked(false);
                                    }
                                }, 1000);
                                command = JsonCommands.pauseCommand();
                            } else {
                                if (playerState.getSongItem() != null && playerState.getSongItem().getContentId() != null) {
                                    if (playerState.getLastPlayed() != null && playerState.getSongItem().getContentId().equalsIgnoreCase(String.valueOf(playerState.getLastPlayed().getPlaylistId()))) {
                                        Analytics.logContentEvent("content", "3", playerState.getSongItem().getContentId(), "", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "audio", "3", "last_played", "last_played", "");
                                    }
                                }
                                Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "play", "", "", playerState.getSongItem().getUrl(), currentPosition, "");
                                PlaySdk.getInstance().getPlayerReceiver(getApplicationContext()).setCommandLocked(false);
                                PlaySdk.getInstance().setMediaPlaying(true);
                                refreshFragments();
                                if (playListFragment != null && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                                    playListFragment.onPlaylistUpdated(playerState);
                                }
                                bottomPlayPause.setImageResource(DrawableRes.ic_pause_black_big);
                                BrowseActivity.this.bottomPlayPause.setImageResource(DrawableRes.ic_pause_black_small);
                                bottomMediaLabel.setText(getResources().getString(StringRes.Play_now));
                                command = JsonCommands.playCommand();
                            }
                            PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
                        }
                    }
                });
                // Returning true consumes every touch, so the seek bar only shows progress and
                // cannot be dragged.
                bottomSeek.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;

                    }
                });

                // Writes the cache back. The same object has been filled in place above, so the
                // call mostly reasserts the field.
                setBottomPanelJson(bottomPanelJson);
                final ImageButton fBottomVolumeUnmute = bottomVolumeUnmute;
                // Only user drags change the volume. Programmatic setProgress calls return at the
                // first check.
                SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {

                    int startVolume;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                        if (!fromUser) {
                            return;
                        }
                        if (BrowseActivity.this.maxVolume == -1) {
                            BrowseActivity.this.maxVolume = BrowseActivity.this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                        // Progress is read as a percentage, converted to a whole stream step, and
                        // stored back as a truncated percentage. For example, with progress 50 and
                        // a stream maximum of 15: currentVolume = 750 / 100 = 7, volumeLevel = 7 /
                        // 15 = 0.4667, and the stored volume is 46.
                        BrowseActivity.this.currentVolume = i * BrowseActivity.this.maxVolume / 100;
                        volumeLevel = (double) BrowseActivity.this.currentVolume / (double) BrowseActivity.this.maxVolume;
                        PlaySdk.getInstance().getPlaybackSettings().setVolume((double) ((int) (volumeLevel * 100.0d)));

                        // updateVolumeIcon sends the new level to the active service and switches
                        // the icon. The reset task is then rescheduled, so it fires 5000 ms after
                        // the last movement.
                        BrowseActivity.this.updateVolumeIcon(fBottomVolumeUnmute);
                        BrowseActivity.this.mainHandler.removeCallbacks(BrowseActivity.this.volumeHideTask);
                        BrowseActivity.this.mainHandler.postDelayed(BrowseActivity.this.volumeHideTask, 5000);
                    }


                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Volume syncing pauses while the thumb is held, so incoming volume syncs
                        // do not move the bar under the finger. The starting volume is kept for
                        // the analytics log at release.
                        PlaySdk.getInstance().setVolumeSyncEnabled(false);
                        startVolume = PlaySdk.getInstance().getPlaybackSettings().getVolume();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The log carries the playback position, except for live content or radio,
                        // where the position is sent as 0.
                        int startPos = playerState.getPosition();
                        boolean isRadio = PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue();
                        if ((playerState.getSongItem() != null && playerState.getSongItem().isLiveContent())
                                || isRadio) {
                            startPos = 0;
                        }
                        Analytics.logPlayerControl("player_control", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "3", "volume", String.valueOf(PlaySdk.getInstance().getPlaybackSettings().getVolume()), String.valueOf(startVolume), playerState.getSongItem() != null ? playerState.getSongItem().getUrl() : "", startPos, "");
                    }
                };
                final SeekBar fVolumeBarPanel = volumeBarPanel;
                fVolumeBarPanel.setOnSeekBarChangeListener(volumeListener);
                fVolumeBarPanel.setEnabled(true);
                bottomVolumeMute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A progress of 0 is not saved, so muting twice keeps the level that was
                        // active before the first mute.
                        if (fVolumeBarPanel.getProgress() > 0) {
                            savedVolume = fVolumeBarPanel.getProgress();
                        }
                        JSONObject command = JsonCommands.volumeCommand("action_volume_mute", 0.0);
                        Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
                        PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
                        fVolumeBarPanel.setProgress(0);
                        PlaySdk.getInstance().getPlaybackSettings().setVolume(0.0);
                        fBottomVolumeUnmute.setImageResource(DrawableRes.ic_mute_card);
                        mainHandler.removeCallbacks(volumeHideTask);
                        mainHandler.postDelayed(volumeHideTask, 5000);
                    }
                });
                fBottomVolumeUnmute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unmute acts only when the bar is at 0. It restores savedVolume through
                        // the same step conversion as a drag, then sets the bar to the stored,
                        // truncated value.
                        if (fVolumeBarPanel.getProgress() == 0) {
                            fVolumeBarPanel.setProgress(savedVolume);
                            if (BrowseActivity.this.maxVolume == -1) {
                                BrowseActivity.this.maxVolume = BrowseActivity.this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            }
                            BrowseActivity.this.currentVolume = savedVolume * BrowseActivity.this.maxVolume / 100;
                            volumeLevel = (double) BrowseActivity.this.currentVolume / (double) BrowseActivity.this.maxVolume;
                            PlaySdk.getInstance().getPlaybackSettings().setVolume((double) ((int) (volumeLevel * 100.0d)));
                            fVolumeBarPanel.setProgress(PlaySdk.getInstance().getPlaybackSettings().getVolume());
                            BrowseActivity.this.updateVolumeIcon(fBottomVolumeUnmute);
                            BrowseActivity.this.mainHandler.removeCallbacks(BrowseActivity.this.volumeHideTask);
                            BrowseActivity.this.mainHandler.postDelayed(BrowseActivity.this.volumeHideTask, 5000);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Json Exception for bottomPanelResponse");
            }
            // The like row is hidden by default and shown only in audio mode. The state lookup
            // runs when the song has a content id, but it searches by the song URL.
            likeMyPlaySong.setVisibility(View.INVISIBLE);
            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                if (playerState != null && playerState.getSongItem() != null && playerState.getSongItem().getContentId() != null) {
                    likedState = getLikedState(playerState.getSongItem().getUrl());
                }
                likeMyPlaySong.setVisibility(View.VISIBLE);
                // The heart shows filled with the "liked" text and highlight colour for state 1,
                // and the outline with plain text otherwise.
                if (likedState == 1) {
                    bottomLikePlayText.setText(getResources().getString(StringRes.song_liked));
                    bottomLikePlayText.setTextColor(getResources().getColor(ColorRes.red_browse_selected));
                    likeMyPlayIcon.setBackgroundResource(DrawableRes.ic_heart_filled);
                } else {
                    bottomLikePlayText.setText(getResources().getString(StringRes.like_song));
                    bottomLikePlayText.setTextColor(getResources().getColor(ColorRes.ola_black));
                    likeMyPlayIcon.setBackgroundResource(DrawableRes.ic_heart_unliked);
                }
                final TextView fbottomLikePlayText = bottomLikePlayText;
                final ImageView fLikeMyPlayIcon = likeMyPlayIcon;
                likeMyPlaySong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ContentRating contentRating = new ContentRating();

                        // The click toggles from the local likedState without re-reading the SDK.
                        // 0 sends a like with rating "1", and anything else sends an unlike with
                        // rating "0". Both use content type "3" and the song URL as content id.
                        if (BrowseActivity.this.likedState == 0) {
                            if (playerState != null && playerState.getSongItem() != null && playerState.getSongItem().getUrl() != null) {
                                Analytics.logLikeDislike("like_dislike", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "audio", playerState.getSongItem().getUrl(), "", "", "content", "player_controller_card", "like", "dislike");
                            }
                            contentRating.setContentType("3");
                            contentRating.setRating("1");
                            contentRating.setContentId(playerState.getSongItem().getUrl());
                            PlaySdk.getInstance().likeSong(contentRating);
                            BrowseActivity.this.likedState = 1;
                            fbottomLikePlayText.setText(getResources().getString(StringRes.song_liked));
                            fbottomLikePlayText.setTextColor(getResources().getColor(ColorRes.red_browse_selected));
                            fLikeMyPlayIcon.setBackgroundResource(DrawableRes.ic_heart_filled);

                        } else {
                            if (playerState != null && playerState.getSongItem() != null && playerState.getSongItem().getUrl() != null) {
                                Analytics.logLikeDislike("like_dislike", "3", String.valueOf(PlaySdk.getInstance().isConnected()), "browse_view", "audio", playerState.getSongItem().getUrl(), "", "", "content", "player_controller_card", "dislike", "like");
                            }
                            contentRating.setContentType("3");
                            contentRating.setRating("0");
                            contentRating.setContentId(playerState.getSongItem().getUrl());
                            PlaySdk.getInstance().unlikeSong(contentRating);
                            BrowseActivity.this.likedState = 0;
                            fbottomLikePlayText.setText(getResources().getString(StringRes.like_song));
                            fbottomLikePlayText.setTextColor(getResources().getColor(ColorRes.ola_black));
                            fLikeMyPlayIcon.setBackgroundResource(DrawableRes.ic_heart_unliked);
                        }
                    }
                });

            }

        } else {
            // In the offline branch a null check replaces MediaUtils.isValid, so an empty artist
            // string still overwrites the title.
            if (playerState != null && playerState.getLastPlayed() != null && playerState.getLastPlayed().getMediaInfo() != null) {
                if (playerState.getLastPlayed().getMediaInfo().getArtistName() != null) {
                    bottomSongTitle.setText(playerState.getLastPlayed().getMediaInfo().getArtistName());
                }
                if (playerState.getLastPlayed().getMediaInfo().getTitle() != null) {
                    bottomSongName.setText(playerState.getLastPlayed().getMediaInfo().getTitle());
                }
                bottomPlayImage.setImageUrl(MediaUtils.normalizeUrl(playerState.getLastPlayed().getMediaInfo().getImageUrl()), imageLoader);
            }
            bottomPlayPause.setImageResource(DrawableRes.ic_play_grey_big);
            bottomNext.setImageResource(DrawableRes.ic_next_inactive_big);
            bottomPrevious.setImageResource(DrawableRes.ic_previous_inactive_big);
            bottomVolumeMute.setImageResource(DrawableRes.ic_mute_grey);
            bottomVolumeUnmute.setImageResource(DrawableRes.ic_volume_grey);
            // The slider is set to 0 and disabled, and the seek bar is disabled, so no volume or
            // position input is possible while offline.
            volumeBarPanel.setProgress(0);
            volumeBarPanel.setEnabled(false);
            bottomSeek.setEnabled(false);
        }
    }

    /**
     * The level is a fraction and is stored as a truncated percentage: 0.456 becomes 45. The
     * stream maximum is also fetched here if not yet known, for the slider conversions elsewhere.
     */
    public void setVolumeLevel(double level) {
        if (maxVolume <= 0) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        PlaySdk.getInstance().getPlaybackSettings().setVolume((double) ((int) (level * 100.0d)));
    }

    /**
     * Starts the two-step restore of the last-played session. For audio, or video whose content
     * mode is "offline", it saves the item index and requests the playlist from the music service
     * target. The reply arrives in onMediaItemsLoaded, which calls setPlaybackPosition and then
     * playLastPlayedAudio. Media info that is null leaves lastPlayedItem unchanged.
     */
    private void loadLastPlayed(LastPlayedData lastPlayed) {

        MediaInfo mediaInfo = lastPlayed.getMediaInfo();
        if (mediaInfo != null) {
            lastPlayedItem = lastPlayed;
            if ("audio".equalsIgnoreCase(mediaInfo.getMediaType()) || ("video".equalsIgnoreCase(mediaInfo.getMediaType()) && "offline".equalsIgnoreCase(mediaInfo.getContentMode()))) {
                PlaySdk.getInstance().getPlaybackSettings().setItemIndex(lastPlayed.getItemIndex());
                Logger.debug(LOG_TAG, "Get last played Playlist");
                JSONObject command = CommandBuilder.buildPlaylistCommand("playlist", String.valueOf(lastPlayed.getPlaylistId()), null);
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
            }
        }
    }


    /**
     * -1 selects the previous command and 1 the next command, each recording the matching last
     * action. Any other value sends an empty JSON object.
     */
    private void sendSkipCommand(int skipBy, PlayCard playerState) {
        JSONObject command = new JSONObject();
        if (skipBy == -1) {
            command = JsonCommands.previousCommand();
            PlaySdk.getInstance().setLastAction("previous_click");

        } else if (skipBy == 1) {
            command = JsonCommands.nextCommand();
            PlaySdk.getInstance().setLastAction("next_click");
        }
        PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);


    }

    /**
     * Resolves the station at currentRadioIndex. List.get throws if the index is outside the list.
     * With isRestore, a play command carrying the radio session id and the phone-call flag goes to
     * the radio service target. Every registered radio listener, this activity included, is then
     * told the station started.
     */
    public void setRadioPlaying(boolean isRestore) {
        Playlist playlist = (Playlist) PlaySdk.getInstance().getRadioPlaylists().get(currentRadioIndex);
        if (isRestore) {
            JSONObject command = CommandBuilder.buildRadioCommand("action_play", playlist.getId(), currentRadioIndex, PlaySdk.getInstance().getRadioSessionId());
            CommandBuilder.addSessionInfo(command, "session_fm", "Radio");
            try {
                command.put("phone_call", PlaySdk.getInstance().isPhoneCallActive());
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
            Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
            PlaySdk.getInstance().getServiceBridge().sendCommand("OlaFMService", command, 0);
        }
        for (RadioEventListener listenerHolder : PlaySdk.getInstance().getRadioListeners()) {
            if (listenerHolder != null) {
                listenerHolder.onRadioStationStarted(playlist, currentRadioIndex);
            }
        }
    }

    public void setRadioIndex(int index) {
        currentRadioIndex = index;
    }

    @Override
    public void onRadioStationStarted(Playlist playlist, int playlistPosition) {
        // Runs even when the screen is hidden: the SDK is switched to radio and marked playing. A
        // synthetic song item carries the station name and image, with the station id in the
        // playlist-name field.
        PlaySdk.getInstance().setPlayingMode(Constants.PlayingMode.RADIO.getValue());
        PlaySdk.getInstance().setMediaPlaying(true);
        SongItem songItem = new SongItem();
        songItem.setImageUrl(MediaUtils.normalizeUrl(playlist.getImageUrl()));
        songItem.setName(playlist.getName());
        songItem.setPlaylistName(playlist.getId());
        if (isVisible) {
            if (playerState != null) {
                playerState.setDxcConnected(true);
                // Position and duration are both 10000, so updateBottomPanel sets a seek bar
                // maximum of 10 with progress 10, a full bar for a stream with no length.
                playerState.setPosition(10000);
                playerState.setDuration(10000);
                playerState.setSongItem(songItem);
                playerState.setMediaAvailable(true);
                refreshPlayerUi();
                PlaySdk.getInstance().getPlayerReceiver((Context) this).setRadioPosition(playlistPosition);
                setRadioIndex(playlistPosition);
            }
        }
        // Commands are locked for 4000 ms whether or not the screen is visible, which keeps syncs
        // during station start-up from overriding the radio state.
        PlaySdk.getInstance().getPlayerReceiver((Context) this).lockCommands(4000);
    }

    @Override
    public void onRadioStationChanged(Playlist playlist, int playlistPosition, boolean updatePlayState) {
        PlaySdk.getInstance().setPlayingMode(Constants.PlayingMode.RADIO.getValue());
        // updatePlayState true marks the SDK as not playing, and false marks it as playing.
        PlaySdk.getInstance().setMediaPlaying(!updatePlayState);
        SongItem songItem = new SongItem();
        songItem.setImageUrl(MediaUtils.normalizeUrl(playlist.getImageUrl()));
        songItem.setName(playlist.getName());
        songItem.setPlaylistName(playlist.getId());

        if (isVisible) {
            playerState.setDxcConnected(true);
            playerState.setPosition(10000);
            playerState.setDuration(10000);
            playerState.setSongItem(songItem);
            playerState.setMediaAvailable(true);
            refreshPlayerUi();
            PlaySdk.getInstance().getPlayerReceiver((Context) this).setRadioPosition(playlistPosition);
            setRadioIndex(playlistPosition);
        }
    }


    /**
     * Sends a radio play command for the station at currentRadioIndex to the radio service target,
     * carrying the radio session id and the phone-call flag. The station is looked up even when
     * isSendCommand is false, so an out-of-range index throws in both cases.
     */
    public void sendRadioStartCommand(PlayCard playerState, boolean isSendCommand, String clicking_view) {

        Playlist playlist = (Playlist) PlaySdk.getInstance().getRadioPlaylists().get(currentRadioIndex);
        if (isSendCommand) {
            JSONObject command = CommandBuilder.buildRadioCommand("action_play", playlist.getId(), currentRadioIndex, PlaySdk.getInstance().getRadioSessionId());
            CommandBuilder.addSessionInfo(command, "session_fm", "Radio");
            try {
                command.put("phone_call", PlaySdk.getInstance().isPhoneCallActive());
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
            Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
            PlaySdk.getInstance().getServiceBridge().sendCommand("OlaFMService", command, 0);
        }

    }


    /**
     * Same as sendRadioStartCommand but with action_stop, for the same station and session.
     */
    public void sendRadioStopCommand(PlayCard playerState, boolean isSendCommand, String clicking_view) {

        Playlist playlist = (Playlist) PlaySdk.getInstance().getRadioPlaylists().get(currentRadioIndex);
        if (isSendCommand) {
            JSONObject command = CommandBuilder.buildRadioCommand("action_stop", playlist.getId(), currentRadioIndex, PlaySdk.getInstance().getRadioSessionId());
            CommandBuilder.addSessionInfo(command, "session_fm", "Radio");
            try {
                command.put("phone_call", PlaySdk.getInstance().isPhoneCallActive());
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
            Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
            PlaySdk.getInstance().getServiceBridge().sendCommand("OlaFMService", command, 0);
        }

    }

    /**
     * The target index is currentRadioIndex plus jumpBy. For example, 2 with a step of 1 plays
     * station 3. The session id is sent empty and no phone-call flag is added. currentRadioIndex
     * itself moves only when the listeners' onRadioStationStarted calls setRadioIndex, which needs
     * the screen to be visible. Stepping past either end throws from List.get. The skip buttons
     * are disabled at the ends to prevent that.
     */
    private void playAdjacentRadio(int jumpBy, PlayCard playerState) {

        Playlist playlist = (Playlist) PlaySdk.getInstance().getRadioPlaylists().get(currentRadioIndex + jumpBy);
        JSONObject command = CommandBuilder.buildRadioCommand("action_play", playlist.getId(), currentRadioIndex + jumpBy, "");
        CommandBuilder.addSessionInfo(command, "session_fm", "Radio");
        Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
        PlaySdk.getInstance().getServiceBridge().sendCommand("OlaFMService", command, 0);
        for (RadioEventListener listenerHolder : PlaySdk.getInstance().getRadioListeners()) {
            if (listenerHolder != null) {
                listenerHolder.onRadioStationStarted(playlist, currentRadioIndex + jumpBy);
            }
        }

    }

    public void setBottomPanelJson(JSONObject bottomPanelJson) {
        this.bottomPanelJson = bottomPanelJson;
    }

    public void setCurrentTrackId(String currentTrackId) {
        this.currentTrackId = currentTrackId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns 1 when the SDK's liked list holds an entry whose content id matches without regard
     * to case and whose rating is "1". It returns 0 otherwise, including when the list is null.
     */
    public int getLikedState(String contentId) {
        List<ContentRating> items = PlaySdk.getInstance().getLikedSongs();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (contentId.equalsIgnoreCase(items.get(i).getContentId()) && items.get(i).getRating().equalsIgnoreCase("1")) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Same lookup over the liked radio list, keyed by radio id.
     */
    public int getLikedRadioState(String radioId) {
        List<LikedRadio> items = PlaySdk.getInstance().getLikedRadios();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (radioId.equalsIgnoreCase(items.get(i).getRadioId()) && items.get(i).getRating().equalsIgnoreCase("1")) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Audio and video send the current level to the music service target, and other modes to the
     * radio service target. At a level of 0 a mute command follows and the button shows the mute
     * icon. Otherwise it shows the volume icon. An exception while sending the level is logged,
     * and the mute check still runs.
     */
    private void updateVolumeIcon(ImageButton button) {
        int mode = PlaySdk.getInstance().getPlayingMode();
        if (mode == Constants.PlayingMode.AUDIO.getValue() || mode == Constants.PlayingMode.VIDEO.getValue()) {
            try {
                Logger.debug(LOG_TAG, "BottomPanelFragment: PLAY_SERVICE getVolumeState 0.5");
                JSONObject command = JsonCommands.volumeCommand("action_volume_level", PlaySdk.getInstance().getPlaybackSettings().getVolume());
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
            } catch (Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
            if (PlaySdk.getInstance().getPlaybackSettings().getVolume() == 0) {
                JSONObject command = JsonCommands.volumeCommand("action_volume_mute", 0.0);
                Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService", command, 0);
                button.setImageResource(DrawableRes.ic_mute_card);
            } else {
                button.setImageResource(DrawableRes.ic_volume_card);
            }
        } else {
            try {
                JSONObject command = JsonCommands.volumeCommand("action_volume_level", PlaySdk.getInstance().getPlaybackSettings().getVolume());
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaFMService", command, 0);
            } catch (Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
            if (PlaySdk.getInstance().getPlaybackSettings().getVolume() == 0) {
                JSONObject command = JsonCommands.volumeCommand("action_volume_mute", 0.0);
                Logger.debug("Command JSON : ", command + ", Time Stamp : " + new Date());
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaFMService", command, 0);
                button.setImageResource(DrawableRes.ic_mute_card);
            } else {
                button.setImageResource(DrawableRes.ic_volume_card);
            }

        }
    }

    /**
     * The fragments are shown again and the pane is animated out and hidden. A playlist-toggle
     * event is logged with a type code chosen by mode: radio, audio, or anything else. Without a
     * song item, empty ids and the audio code are used.
     */
    public void collapseSlidingPane() {
        fragmentsContainer.setVisibility(View.VISIBLE);
        slidingPane.startAnimation(slideOutAnimation);
        slidingPane.setVisibility(View.GONE);
        if (playerState != null && playerState.getSongItem() != null) {
            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                Analytics.logPlaylistToggle("music_playlist_toggle", "1", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), String.valueOf(PlaySdk.getInstance().isConnected()), "view_off", "player_controller_card", "back_click", "browse_view");
            } else if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                Analytics.logPlaylistToggle("music_playlist_toggle", "3", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), String.valueOf(PlaySdk.getInstance().isConnected()), "view_off", "player_controller_card", "back_click", "browse_view");
            } else {
                Analytics.logPlaylistToggle("music_playlist_toggle", "5", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), String.valueOf(PlaySdk.getInstance().isConnected()), "view_off", "player_controller_card", "back_click", "browse_view");
            }
        } else {
            Analytics.logPlaylistToggle("music_playlist_toggle", "3", "", "", String.valueOf(PlaySdk.getInstance().isConnected()), "view_off", "player_controller_card", "back_click", "browse_view");

        }
    }

    /**
     * The pane is filled by updateBottomPanel before the analytics event, and it is raised with
     * bringToFront so it draws above the hidden fragments. The swipe and close listeners are
     * attached again on every expansion.
     */
    public void expandSlidingPane() {
        fragmentsContainer.setVisibility(View.INVISIBLE);
        slidingPane.startAnimation(slideInAnimation);
        slidingPane.setVisibility(View.VISIBLE);
        slidingPane.bringToFront();
        updateBottomPanel();
        RelativeLayout slidingpaneClose = (RelativeLayout) findViewById(IdRes.close_down);
        if (playerState != null && playerState.getSongItem() != null) {
            if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()) {
                Analytics.logPlaylistToggle("music_playlist_toggle", "1", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), String.valueOf(PlaySdk.getInstance().isConnected()), "view_on", "playlist_view", "media_bar_click", "browse_view");
            } else if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
                Analytics.logPlaylistToggle("music_playlist_toggle", "3", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), String.valueOf(PlaySdk.getInstance().isConnected()), "view_on", "playlist_view", "media_bar_click", "browse_view");
            } else {
                Analytics.logPlaylistToggle("music_playlist_toggle", "5", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), String.valueOf(PlaySdk.getInstance().isConnected()), "view_on", "playlist_view", "media_bar_click", "browse_view");
            }
        } else {
            Analytics.logPlaylistToggle("music_playlist_toggle", "3", "", "", String.valueOf(PlaySdk.getInstance().isConnected()), "view_on", "playlist_view", "media_bar_click", "browse_view");

        }
        slidingPane.setOnTouchListener(new SlidingPaneTouchListener(this));
        slidingpaneClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseSlidingPane();
                isPlayerExpanded = false;
            }
        });
    }

    /**
     * Both fragments are null-checked, so this is callable before onCreate has created them.
     */
    public void refreshFragments() {
        if(musicFragment != null){
            musicFragment.loadSongs();
        }
        if(radioFragment != null){
            radioFragment.updateAdapter();
        }
    }

    /**
     * Runs on the UI thread because it is called from SDK callbacks. With complete cached data it
     * refreshes both fragment lists. Otherwise it posts a new catalogue request, with the spinner
     * and retry view hidden while the request is pending.
     */
    private void reloadCatalogueViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getMusicCategories().size() > 0 && PlaySdk.getInstance().getRadioPlaylists().size() > 0) {
                    retryView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    musicFragment.loadSongs();
                    radioFragment.updateAdapter();
                } else {
                    retryView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    retryHandler = new Handler();
                    catalogueLoader = new CatalogueLoader(BrowseActivity.this);
                    retryHandler.post(catalogueLoader);
                }
            }
        });
    }

    @Override
    public void onPlayerSync(String jsonString) {

        // A local pause or the radio start-up window sets this lock. While it holds, sync messages
        // are dropped, so a sync sent just before the pause cannot mark media as playing again.
        if (PlaySdk.getInstance().getPlayerReceiver((Context) BrowseActivity.this).isCommandLocked()) {
            return;
        }
        PlaySdk.getInstance().setPlaybackEnded(false);
        PlaySdk.getInstance().setMediaPlaying(true);
        Logger.debug("phonecall", " action sync isMediaPlaying " + PlaySdk.getInstance().isMediaPlaying());
        if (isVisible) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // The position is clamped to max_pos: a pos of 185 with a max_pos of 180 gives
                // 180. The raw pos is still used below for startPosition and the end check.
                int position = jsonObject.getInt("pos");
                maxPosition = jsonObject.getInt("max_pos");
                currentPosition = Math.min(position, maxPosition);
                PlaySdk.getInstance().setCurrentPosition(currentPosition);
                lastPosition = position;
                // startPosition tracks the lowest non-zero position of the segment. From -1 the
                // first pos of 30 sets it to 30, and a later pos of 25 lowers it to 25. A pos of 0
                // resets it to 0, which marks a fresh start.
                if (lastPosition != 0) {
                    if (startPosition == -1) {
                        startPosition = position;
                    } else {
                        startPosition = Math.min(startPosition, position);
                        PlaySdk.getInstance().setStartPosition(startPosition);
                    }
                } else {
                    startPosition = 0;
                    PlaySdk.getInstance().setStartPosition(startPosition);
                }
                // Reaching exactly max_pos without a user skip logs the listen segment as a
                // default next. The tracking setting must allow it.
                if (position == maxPosition && !isUserSkip && !PlaySdk.getInstance().isTrackingDisabled()) {
                    Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, maxPosition, PlaySdk.getInstance().getListenSessionId(), "default_next", "3");
                    PlaySdk.getInstance().setLastAction("default_next");
                    Logger.debug("start_time", String.valueOf(startPosition) + "end_time " + String.valueOf(maxPosition));
                    PlaySdk.getInstance().setAutoTransition(false);
                }

                // The card's song item is rebuilt from scratch on each sync. Fields absent from
                // the message stay at the SongItem defaults, and a missing skip flag disables that
                // button.
                SongItem songItem = new SongItem();

                boolean isMediaNextEnable = false;
                boolean isMediaPreviousEnable = false;

                if (jsonObject.has("url")) {
                    songItem.setUrl(MediaUtils.normalizeUrl(jsonObject.getString("url")));
                }
                if (jsonObject.has("imgurl")) {
                    songItem.setImageUrl(MediaUtils.normalizeUrl(jsonObject.getString("imgurl")));
                }
                if (jsonObject.has("catalog_id")) {
                    songItem.setCatalogId(jsonObject.getString("catalog_id"));
                }
                if (jsonObject.has("name")) {
                    songItem.setName(jsonObject.getString("name"));
                }
                songItem.setDuration(maxPosition);

                if (jsonObject.has("playlist_name")) {
                    songItem.setPlaylistName(jsonObject.getString("playlist_name"));
                }

                if (jsonObject.has("app_name")) {
                    songItem.setAppName(jsonObject.getString("app_name"));
                }
                // The playing mode is taken from the sync when present, so later refreshes follow
                // the remote player's mode.
                if (jsonObject.has("playing_mode")) {
                    PlaySdk.getInstance().setPlayingMode(jsonObject.getInt("playing_mode"));
                }
                if (jsonObject.has("is_next_enable")) {
                    isMediaNextEnable = jsonObject.getBoolean("is_next_enable");
                }
                if (jsonObject.has("is_previous_enable")) {
                    isMediaPreviousEnable = jsonObject.getBoolean("is_previous_enable");
                }
                if (jsonObject.has("type")) {
                    songItem.setType(jsonObject.getString("type"));
                }
                if (jsonObject.has("catalog_id")) {
                    songItem.setSourceCatalogId(jsonObject.getString("catalog_id"));
                }
                // For type "online" the content id becomes the catalog id, read above into the
                // source catalog id. Other types use content_id as sent. The type must be read
                // before this step for the choice to work.
                if (jsonObject.has("content_id")) {
                    if ("online".equalsIgnoreCase(songItem.getType())) {
                        songItem.setContentId(songItem.getSourceCatalogId());
                    } else {
                        songItem.setContentId(jsonObject.getString("content_id"));
                    }
                }
                if (jsonObject.has("item_pos")) {
                    songItem.setItemPosition(jsonObject.getInt("item_pos"));
                }
                if (jsonObject.has("is_live_content")) {
                    songItem.setLiveContent(jsonObject.getBoolean("is_live_content"));
                }
                if (jsonObject.has("micro_app_id")) {
                    songItem.setMicroAppId(jsonObject.getString("micro_app_id"));
                }
                playerState.setDxcConnected(true);
                playerState.setPosition(position);
                playerState.setDuration(maxPosition);
                playerState.setSongItem(songItem);
                playerState.setNextEnabled(isMediaNextEnable);
                playerState.setPreviousEnabled(isMediaPreviousEnable);
                playerState.setMediaAvailable(true);
                refreshPlayerUi();
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onVolumeSync(String jsonString) {
        try {
            // The pos field is read as a volume fraction and stored as a percentage through
            // setVolumeLevel. The redraw happens only while the screen is visible.
            setVolumeLevel(new JSONObject(jsonString).getDouble("pos"));
            if (isVisible) {
                refreshPlayerUi();
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onErrorReceived(String jsonString) {

    }

    @Override
    public void onItemChanged(int direction, SongItem songItem) {

    }

    @Override
    public void onWifiConnected() {
        if (!isVisible) {
            return;
        }
        // Marks Wi-Fi as up on the card and logs the card's Dxc and Wi-Fi states, with this class
        // name as the source.
        if (playerState != null) {
            playerState.setWifiConnected(true);
            Class className = BrowseActivity.class;
            Analytics.logConnection("wifi_connection", playerState.getDxcState(), playerState.getWifiState(), className.getName());
        }
    }

    @Override
    public void onDxcConnected() {
        if (!isVisible) {
            return;
        }
        if (playerState != null) {
            playerState.setDxcConnected(true);
            Class className = BrowseActivity.class;
            Analytics.logConnection("dxc_connection", playerState.getDxcState(), playerState.getWifiState(), className.getName());
        }
        // The SDK's Dxc flag is set and a sync is requested even when the card is null, so the
        // player state can be rebuilt from the next onPlayerSync.
        PlaySdk.getInstance().setDxcConnected(true);
        PlaySdk.getInstance().requestSync();

    }

    @Override
    public void onConnectionLost() {
        if (!isVisible) {
            return;
        }
        // The screen shows stopped media after a lost connection. currentTrackId is cleared so the
        // next audio sync refreshes the fragments again, and the SDK's Dxc flag is cleared last.
        PlaySdk.getInstance().setPlaybackEnded(false);
        if (playerState != null) {
            PlaySdk.getInstance().setPlaybackEnded(false);
            playerState.setDxcConnected(false);
            playerState.setWifiConnected(false);
            Class className = BrowseActivity.class;
            Analytics.logConnection("dxc_connection", playerState.getDxcState(), playerState.getWifiState(), className.getName());

        }
        PlaySdk.getInstance().setMediaPlaying(false);
        setCurrentTrackId("");
        refreshPlayerUi();
        PlaySdk.getInstance().setDxcConnected(false);
    }

    @Override
    public void onWifiDisconnected() {
        if (!isVisible) {
            return;
        }
        if (playerState != null) {
            playerState.setWifiConnected(false);
            Class className = BrowseActivity.class;
            Analytics.logConnection("wifi_connection", playerState.getDxcState(), playerState.getWifiState(), className.getName());
        }
    }

    @Override
    public void onPauseRequested() {
        if (!PlaySdk.getInstance().isTrackingDisabled()) {
            // A listen duration is logged on every fourth pause request: the first three raise
            // pauseCount to 3, and the fourth logs and resets it to 0. The start position and
            // other state below are updated on every request.
            if (pauseCount == 3) {
                Logger.debug("start_time", String.valueOf(startPosition) + "end_time " + String.valueOf(currentPosition));
                Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "default_pause", "3");
                pauseCount = 0;
            } else {
                pauseCount++;
            }
        }
        PlaySdk.getInstance().setAutoTransition(true);
        PlaySdk.getInstance().setLastAction("default_pause");
        startPosition = currentPosition;
        PlaySdk.getInstance().setStartPosition(startPosition);
        PlaySdk.getInstance().setMediaPlaying(false);
        // During a phone call in audio mode, auto-resume is switched off, so playback does not
        // restart by itself after the call.
        if (PlaySdk.getInstance().isPhoneCallActive() && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()) {
            PlaySdk.getInstance().setAutoResume(false);
        }
        Logger.debug("phonecall actionPause", "isMediaPlaying " + PlaySdk.getInstance().isMediaPlaying());
        if (isVisible) {
            refreshPlayerUi();
        }
        // Locks commands for 1000 ms after a remote pause, so an in-flight sync does not mark the
        // media as playing again.
        PlaySdk.getInstance().getPlayerReceiver((Context) BrowseActivity.this).lockCommands(1000);
    }

    @Override
    public void onMediaStopped() {
        PlaySdk.getInstance().setMediaPlaying(false);
        PlaySdk.getInstance().setAutoResume(false);
        if (isVisible) {
            refreshPlayerUi();
        }
    }

    @Override
    public void onMediaCompleted() {
        // The end of playback is recorded and the UI shows a stopped state. A one-second lock then
        // holds off trailing syncs.
        PlaySdk.getInstance().setPlaybackEnded(true);
        PlaySdk.getInstance().setMediaPlaying(false);
        if (isVisible) {
            refreshPlayerUi();
        }
        PlaySdk.getInstance().getPlayerReceiver((Context) this).lockCommands(1000);
    }

    @Override
    public void next() {
        // Called for automatic transitions. The segment is logged as a default next and the
        // auto-transition flag is set, which separates it from the next_click path of the buttons.
        if (!PlaySdk.getInstance().isTrackingDisabled()) {
            Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "default_next", "3");
        }
        PlaySdk.getInstance().setLastAction("default_next");
        PlaySdk.getInstance().setAutoTransition(true);
    }


    @Override
    public void previous() {
        if (!PlaySdk.getInstance().isTrackingDisabled()) {
            Analytics.logListenDuration("3", "browse_view", playerState.getSongItem().getContentId(), playerState.getSongItem().getUrl(), startPosition, currentPosition, PlaySdk.getInstance().getListenSessionId(), "default_previous", "3");
        }
        PlaySdk.getInstance().setLastAction("default_previous");
        PlaySdk.getInstance().setAutoTransition(true);
    }


    @Override
    public void onStreamEnded() {
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void onStatusReceived(String message) {
    }


    @Override
    public void onSongItemReceived(JSONObject songItemJson) {

        // Messages without songItemData are ignored. Missing fields default to empty strings, and
        // the url and imgurl values are normalised through MediaUtils.normalizeUrl. The
        // PLAYLIST_NAME field fills the item's playlist name.
        if (songItemJson.has("songItemData")) {
            try {
                JSONObject jsonObject = songItemJson.getJSONObject("songItemData");
                // media playing info
                String songName = "";
                String songImage = "";
                String contentId = "";
                String albumName = "";
                String appName = "";

                if (jsonObject.has("name")) {
                    songName = jsonObject.getString("name");
                }
                if (jsonObject.has("imgurl")) {
                    songImage = MediaUtils.normalizeUrl(jsonObject.getString("imgurl"));
                }

                if (jsonObject.has("url")) {
                    contentId = MediaUtils.normalizeUrl(jsonObject.getString("url"));
                }

                if (jsonObject.has("PLAYLIST_NAME")) {
                    albumName = jsonObject.getString("PLAYLIST_NAME");
                }

                if (jsonObject.has("app_name")) {
                    appName = jsonObject.getString("app_name");
                }

                SongItem songItem = new SongItem();
                songItem.setUrl(contentId);
                songItem.setImageUrl(songImage);
                songItem.setName(songName);
                songItem.setPlaylistName(albumName);
                songItem.setAppName(appName);
                PlaySdk.getInstance().setPlaybackEnded(false);

                // session_music maps to audio, session_videos to video, session_fm to radio, and
                // any other value to NONE. Without session_type the current mode is kept. A video
                // session whose command is action_stop also marks playback as ended.
                if (songItemJson.has("session_type")) {
                    String mediaType = songItemJson.getString("session_type");
                    Constants.PlayingMode playingMode = Constants.PlayingMode.NONE;
                    if ("session_music".equalsIgnoreCase(mediaType)) {
                        playingMode = Constants.PlayingMode.AUDIO;
                    } else if ("session_videos".equalsIgnoreCase(mediaType)) {
                        playingMode = Constants.PlayingMode.VIDEO;
                        if (jsonObject.has("command")) {
                            if ("action_stop".equalsIgnoreCase(jsonObject.getString("command"))) {
                                PlaySdk.getInstance().setPlaybackEnded(true);
                            }
                        }
                    } else if ("session_fm".equalsIgnoreCase(mediaType)) {
                        playingMode = Constants.PlayingMode.RADIO;
                    }
                    PlaySdk.getInstance().setPlayingMode(playingMode.getValue());
                }

                if (isVisible) {
                    updatePlayingItem(songItem);
                }
            } catch (JSONException e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onMessageReceived(String message) {

    }

    @Override
    public void onPlaylistsLoaded(PlaylistsResponse playlistsResponse) {
        // An empty playlist response is ignored. Otherwise the SDK's playlists are replaced, and
        // when the screen is visible the catalogue is marked loaded and both the fragments and the
        // bottom bar are redrawn.
        if (playlistsResponse.getPlaylists().size() > 0) {
            PlaySdk.getInstance().setPlaylists(playlistsResponse.getPlaylists());
            if (isVisible) {
                isDataLoaded = true;
                reloadCatalogueViews();
                updateBottomPlayer();
            }

        }
    }

    @Override
    public void onMediaItemsLoaded(MediaItemlistDataResponse mediaItemlistDataResponse) {
        // The saved item index is clamped: with 3 items and a saved index of 5 it falls back to 0.
        // The media queue is refreshed before playback is started through setPlaybackPosition. An
        // empty or missing list instead marks media as unavailable while visible.
        int pos = PlaySdk.getInstance().getPlaybackSettings().getItemIndex();
        ArrayList<ContentItem> items = PlaySdk.getInstance().getMediaItems();
        if (items != null && items.size() > 0) {
            if (pos >= items.size()) {
                pos = 0;
            }
            PlaySdk.getInstance().refreshMediaQueue();
            try {
                if (PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.NONE.getValue()) {
                    PlaySdk.getInstance().setPlaybackEnded(false);
                }
                if (isVisible) {
                    setPlaybackPosition(pos);
                }
            } catch (Exception e) {
                Logger.exception(LOG_TAG, e.getMessage(), e);
            }
            // The response content is stored even when starting playback fails, because the catch
            // above only logs.
            PlaySdk.getInstance().setMediaItemList((List) mediaItemlistDataResponse.getContent());
        } else if (isVisible) {
            resetPlayerState();
        }
    }

    /**
     * Only clears the media-available flag. The song item and positions stay, so the views keep
     * their last text.
     */
    void resetPlayerState() {
        if (playerState == null) {
            return;
        }
        playerState.setMediaAvailable(false);
    }


}
