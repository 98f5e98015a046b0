/*
 * Base of the player screens, listening for the SDK's playback and sync events only between
 * onResume and onPause. Each event is posted to the main looper through post, which drops it once
 * the screen is finishing, so the command methods and the shared fields (queue, index, media,
 * time, type) change only on the main thread. restorePlaybackState rebuilds those fields from
 * PlayPrefs; the cab's item changes overwrite index and media through the pending fields and
 * onMediaChangeCommand. Player status strings such as "action_next" go to setBottomStatus.
 */
package com.syrolin.playsdk.uidesign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.R;
import com.syrolin.playsdk.callbacks.PlayCallbacks;
import com.syrolin.playsdk.listeners.PlaybackListener;
import com.syrolin.playsdk.listeners.SyncListener;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.MediaData;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.PlaylistsResponse;
import com.syrolin.playsdk.models.SongItem;
import com.syrolin.playsdk.uidesign.fragments.MediaPlayerFragment;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.PlayPrefs;
import com.syrolin.playsdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the player screens: the play state shared with the SDK, the bottom player, the queue it plays and
 * where it stood, and the cab player's events, which reach the screen as its commands while it is in front.
 */
public abstract class BaseActivity extends AppCompatActivity implements PlayCallbacks, PlaybackListener, SyncListener {

    private static final String TAG = "PlayBaseActivity";

    /**
     * Shared with the SDK; handleVideoFailure and onFmCommand change its media type, and
     * restorePlaybackState copies that type into currentType.
     */
    protected PlayState playState = new PlayState();
    protected MediaPlayerFragment playerFragment;
    /** The cab's events come on the connection's thread; they are handled on the screen's. */
    protected Handler callbackHandler;

    /**
     * Filled only by restorePlaybackState, so it stays null until that first runs.
     */
    protected ArrayList<ContentItem> playQueue;
    /**
     * restorePlaybackState keeps it inside the queue; onMediaChangeCommand sets it straight from
     * the cab's item position.
     */
    protected int currentIndex;
    protected MediaData currentMedia;
    protected long currentTime;
    protected int currentType;

    /** The item the cab moved to, taken up by onMediaChangeCommand. */
    protected int pendingPosition;
    protected MediaData pendingMedia;
    protected long lastPosition;
    protected int mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so runnables run on the UI thread whatever thread the SDK calls
        // from; made in onCreate, before onResume registers the listeners that post to it.
        callbackHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are added on resume and removed on pause, so a screen not in front gets no cab
        // events.
        PlaySdk.getInstance().addPlaybackListener(this);
        PlaySdk.getInstance().addSyncListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlaySdk.getInstance().removePlaybackListener(this);
        PlaySdk.getInstance().removeSyncListener(this);
    }

    /** The queue, item, time and kind of media the player last stood at, from the prefs. */
    protected void restorePlaybackState() {
        PlayPrefs prefs = PlayPrefs.getInstance(getApplicationContext());
        playQueue = prefs.getPlaylistData();
        JSONObject last = prefs.getLastMedia();
        // No stored last media or no "item_pos" key gives 0; with a queue of 3, a stored 5 or -1
        // is reset to 0 by the next check.
        currentIndex = last == null ? 0 : last.optInt("item_pos", 0);
        if (currentIndex < 0 || currentIndex >= playQueue.size()) {
            currentIndex = 0;
        }
        // An empty queue gives null media; the check comes first because get(0) would throw on an
        // empty list.
        currentMedia = playQueue.isEmpty() ? null : toMediaData(playQueue.get(currentIndex));
        currentTime = prefs.getPlayerTime();
        // The media type comes from playState, not from the prefs.
        currentType = playState.getMediaType();
    }

    /**
     * The item's local path becomes the content link and its image the thumbnail, both through
     * formatUrl; the album stays unset.
     */
    protected static MediaData toMediaData(ContentItem item) {
        MediaData data = new MediaData();
        data.setId(item.getId());
        data.setName(item.getName());
        data.setContentUrl(StringUtils.formatUrl(item.getLocalPath()));
        data.setThumbnailUrl(StringUtils.formatUrl(item.getImage()));
        return data;
    }

    /** The video screen gave up: the rider is told and the queue is shown where it stood. */
    protected void handleVideoFailure() {
        Toast.makeText(this, R.string.play_video_failed, Toast.LENGTH_LONG).show();
        // Must come before the restore, because restorePlaybackState copies playState's media type
        // into currentType, which then reads NONE.
        playState.setMediaType(Constants.PlayingMode.NONE.getValue());
        restorePlaybackState();
    }

    @Override
    public void showEta(String eta) {
        Logger.debug(TAG, "ETA " + eta);
    }

    @Override
    public void refreshHome() {
        Logger.debug(TAG, "home refreshed");
    }

    /** The queue is read back before the screen plays its item again. */
    @Override
    public void restartPlayback() {
        restorePlaybackState();
    }

    // The cab's commands to the screen.

    public void onPlayCommand() {
        setBottomStatus("action_play");
    }

    public void onPauseCommand() {
        pauseBottomPlayer();
    }

    public void onStopCommand() {
        // The active flag is cleared in the prefs before the bottom player shows the stop.
        PlayPrefs.getInstance(getApplicationContext()).setMediaActive(false);
        setBottomStatus("action_stop");
    }

    public void onResumeCommand() {
        resumePlayback();
    }

    public void onSeekCommand(String data) {
        seekToPosition(data);
    }

    public void onModeSwitchCommand() {
        pauseBottomPlayer();
    }

    /** The cab turned to the radio. */
    public void onFmCommand(String frequency) {
        // Only the media type changes here, to RADIO.
        playState.setMediaType(Constants.PlayingMode.RADIO.getValue());
    }

    public void onMediaChangeCommand() {
        // Takes the values onItemChanged just stored in the pending fields.
        currentIndex = pendingPosition;
        currentMedia = pendingMedia;
    }

    private void post(Runnable runnable) {
        // Events that arrive before onCreate or while the screen is closing are dropped rather
        // than run on a dying screen.
        if (callbackHandler != null && !isFinishing()) {
            callbackHandler.post(runnable);
        }
    }

    // PlaybackListener

    @Override
    public void onErrorReceived(String jsonString) {
        Logger.error(TAG, "cab player error " + jsonString);
    }

    @Override
    public void onItemChanged(int direction, final SongItem songItem) {
        // All work runs in the runnable, so the pending fields and the current item change only on
        // the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                MediaData data = new MediaData();
                data.setId(songItem.getContentId());
                data.setName(songItem.getName());
                data.setContentUrl(StringUtils.formatUrl(songItem.getUrl()));
                data.setThumbnailUrl(StringUtils.formatUrl(songItem.getImageUrl()));
                // onMediaChangeCommand runs right after, so the cab's item becomes the current one
                // at once; an item at position 4 makes currentIndex 4.
                pendingPosition = songItem.getItemPosition();
                pendingMedia = data;
                onMediaChangeCommand();
            }
        });
    }

    @Override
    public void onWifiConnected() {
        // All four connection events go through refreshOnScreen, which runs refreshHome on the
        // main thread.
        refreshOnScreen();
    }

    @Override
    public void onDxcConnected() {
        refreshOnScreen();
    }

    @Override
    public void onConnectionLost() {
        refreshOnScreen();
    }

    @Override
    public void onWifiDisconnected() {
        refreshOnScreen();
    }

    private void refreshOnScreen() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshHome();
            }
        });
    }

    @Override
    public void onPauseRequested() {
        post(new Runnable() {
            @Override
            public void run() {
                onPauseCommand();
            }
        });
    }

    @Override
    public void onMediaStopped() {
        post(new Runnable() {
            @Override
            public void run() {
                onStopCommand();
            }
        });
    }

    @Override
    public void onMediaCompleted() {
        // Each player event becomes a status string for setBottomStatus, posted to the main
        // thread; here "action_completed".
        status("action_completed");
    }

    @Override
    public void next() {
        status("action_next");
    }

    @Override
    public void previous() {
        status("action_previous");
    }

    @Override
    public void onStreamEnded() {
        // Ends as the same "action_stop" as a stop, but without clearing the media-active flag the
        // way onStopCommand does.
        status("action_stop");
    }

    @Override
    public void onPlayerReady() {
        post(new Runnable() {
            @Override
            public void run() {
                onPlayCommand();
            }
        });
    }

    @Override
    public void onStatusReceived(String message) {
        // The cab's text goes to setBottomStatus unchanged as the action.
        status(message);
    }

    private void status(final String action) {
        post(new Runnable() {
            @Override
            public void run() {
                setBottomStatus(action);
            }
        });
    }

    /** A command of the cab's player to this screen: resume, seek, mode switch or the radio. */
    @Override
    public void onMessageReceived(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(message);
                    // optString gives "" when "command" is absent, so such a message, or any
                    // unknown command, matches no branch and is ignored;
                    // {"command":"action_fm","frequency":"98.3"} calls onFmCommand("98.3").
                    String command = json.optString("command");
                    if ("action_resume".equals(command)) {
                        onResumeCommand();
                    } else if ("action_seekto".equals(command)) {
                        // The whole message, not a single field, goes to seekToPosition.
                        onSeekCommand(message);
                    } else if ("action_mode_switch".equals(command)) {
                        onModeSwitchCommand();
                    } else if ("action_fm".equals(command)) {
                        onFmCommand(json.optString("frequency"));
                    }
                } catch (JSONException e) {
                    // Text that is not JSON is logged and otherwise ignored.
                    Logger.error(TAG, "not a command: " + message);
                }
            }
        });
    }

    // SyncListener

    @Override
    public void onPlayerSync(final String jsonString) {
        post(new Runnable() {
            @Override
            public void run() {
                // The cab's play state reaches onPlayStatusChanged on the main thread, as raw JSON
                // text.
                onPlayStatusChanged(jsonString);
            }
        });
    }

    @Override
    public void onVolumeSync(String jsonString) {
        Logger.debug(TAG, "volume " + jsonString);
    }

    @Override
    public void onSongItemReceived(JSONObject songItemJson) {
        Logger.debug(TAG, "cab plays " + songItemJson);
    }

    @Override
    public void onPlaylistsLoaded(PlaylistsResponse playlistsResponse) {
        // The response is not read; a playlist load only refreshes the home screen.
        refreshOnScreen();
    }

    @Override
    public void onMediaItemsLoaded(final MediaItemlistDataResponse mediaItemlistDataResponse) {
        post(new Runnable() {
            @Override
            public void run() {
                // The items response is handed on unchanged, on the main thread.
                onPlayListLoaded(mediaItemlistDataResponse);
            }
        });
    }
}
