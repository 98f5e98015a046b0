/*
 * Routes each message from the cab's services by its "command" field to the SDK's sync and
 * playback listeners. Catalogue replies are parsed with Gson and FM station lists with org.json
 * before they reach the SDK. A timed lock, set through lockCommands or setCommandLocked, drops
 * incoming position syncs while it holds, and a delayed runnable on the main looper clears it.
 * Unknown commands are only logged.
 */
package com.syrolin.playsdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syrolin.platform.servicediscovery.ServiceListener;
import com.syrolin.playsdk.listeners.PlaybackListener;
import com.syrolin.playsdk.listeners.SyncListener;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.PlaylistsResponse;
import com.syrolin.playsdk.models.RadioStation;
import com.syrolin.playsdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Takes what the cab's media and FM services send and tells the SDK's listeners: the player's position
 * (ignored while the app's own command is in flight: commands locked), volume, the item playing, pause, stop,
 * end, next and previous, the catalogue's playlists and a playlist's items, and the FM stations.
 */
public class PlayerReceiver implements ServiceListener.MessageListener {

    private static final String TAG = "PlayerReceiver";
    private final PlaySdk sdk;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * lockCommands posts this with a delay to clear the lock, and setCommandLocked removes it
     * again, so only the latest lock's timer is ever pending.
     */
    private final Runnable unlock = new Runnable() {
        @Override
        public void run() {
            commandLocked = false;
        }
    };
    /**
     * Volatile so that the clear done by the main-looper runnable is seen by whichever thread
     * delivers messages.
     */
    private volatile boolean commandLocked;

    PlayerReceiver(PlaySdk sdk) {
        this.sdk = sdk;
    }

    public boolean isCommandLocked() {
        return commandLocked;
    }

    public void setCommandLocked(boolean locked) {
        // Drops any pending unlock first: after lockCommands(2000) and then
        // setCommandLocked(true), the old timer cannot clear the newer lock two seconds later.
        handler.removeCallbacks(unlock);
        commandLocked = locked;
    }

    /** Locks for the given time, then unlocks. */
    public void lockCommands(long millis) {
        // Calling lockCommands(2000) and then lockCommands(500) a second later cancels the first
        // timer, so commands unlock 500 ms after the second call.
        setCommandLocked(true);
        handler.postDelayed(unlock, millis);
    }

    public void setRadioPosition(int position) {
        sdk.setRadioIndex(position);
    }

    @Override
    public void onMessageReceived(JSONObject message, int transactionId) {
        String command = message.optString("command");
        // The message is serialized once and this text is the payload for the string-based
        // callbacks.
        String json = message.toString();
        switch (command) {
            case "action_seekto_sync":
                // While locked, the whole sync is dropped, including its control-locked flag, so
                // no position reaches listeners while the app's own command is in flight.
                if (!commandLocked) {
                    // A message without is_control_locked counts as unlocked.
                    sdk.setVideoControlLocked(message.optBoolean("is_control_locked", false));
                    for (SyncListener listener : sdk.getSyncListeners()) {
                        listener.onPlayerSync(json);
                    }
                }
                break;
            case "action_volume_level":
                // Volume messages are discarded unless the SDK has volume sync enabled.
                if (sdk.isVolumeSyncEnabled()) {
                    for (SyncListener listener : sdk.getSyncListeners()) {
                        listener.onVolumeSync(json);
                    }
                }
                break;
            case "action_sync":
                for (SyncListener listener : sdk.getSyncListeners()) {
                    listener.onSongItemReceived(message);
                }
                break;
            case "action_pause":
                for (PlaybackListener listener : sdk.getPlaybackListeners()) {
                    listener.onPauseRequested();
                }
                break;
            case "action_stop":
                for (PlaybackListener listener : sdk.getPlaybackListeners()) {
                    listener.onMediaStopped();
                }
                break;
            case "action_completed":
                for (PlaybackListener listener : sdk.getPlaybackListeners()) {
                    listener.onMediaCompleted();
                }
                break;
            case "action_next":
                for (PlaybackListener listener : sdk.getPlaybackListeners()) {
                    listener.next();
                }
                break;
            case "action_previous":
                for (PlaybackListener listener : sdk.getPlaybackListeners()) {
                    listener.previous();
                }
                break;
            case "action_error":
                for (PlaybackListener listener : sdk.getPlaybackListeners()) {
                    listener.onErrorReceived(json);
                }
                break;
            case "action_getcatalogue_reply":
                // A missing catalog_type gives an empty string, which onCatalogue ignores.
                onCatalogue(message.optString("catalog_type"), json);
                break;
            case "action_getfmstations":
                // The content field is itself JSON text, parsed again in onStations.
                onStations(message.optString("content"));
                break;
            default:
                Logger.debug(TAG, "Not for the player: " + command);
        }
    }

    private void onCatalogue(String type, String json) {
        Gson gson = new Gson();
        // Only the "group" and "playlist" types are handled, and any other type is dropped without
        // a log. Both parse the whole message, so the response fields are read from the message's
        // top level.
        if ("group".equals(type)) {
            PlaylistsResponse playlists = gson.fromJson(json, PlaylistsResponse.class);
            for (SyncListener listener : sdk.getSyncListeners()) {
                listener.onPlaylistsLoaded(playlists);
            }
            // The music and playlist listeners are single and optional, so each is checked for
            // null, unlike the listener lists.
            if (sdk.getMusicListener() != null) {
                sdk.getMusicListener().onSongsFetched(playlists);
            }
        } else if ("playlist".equals(type)) {
            MediaItemlistDataResponse items = gson.fromJson(json, MediaItemlistDataResponse.class);
            for (SyncListener listener : sdk.getSyncListeners()) {
                listener.onMediaItemsLoaded(items);
            }
            if (sdk.getPlaylistListener() != null) {
                sdk.getPlaylistListener().onPlaylistLoaded(items);
            }
        }
    }

    private void onStations(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // A message without a "stations" array still passes an empty list to the SDK.
            JSONArray list = json.optJSONArray("stations");
            ArrayList<RadioStation> stations = new ArrayList<RadioStation>();
            if (list != null) {
                Gson gson = new Gson();
                for (int i = 0; i < list.length(); i++) {
                    // Each entry is serialized again and mapped by Gson. If one entry fails, the
                    // catch below discards the whole list and no stations are set.
                    stations.add(gson.fromJson(list.getJSONObject(i).toString(), RadioStation.class));
                }
            }
            sdk.setFmStations(stations);
        } catch (Exception e) {
            Logger.error(TAG, "FM stations not read: " + e.getMessage());
        }
    }
}
