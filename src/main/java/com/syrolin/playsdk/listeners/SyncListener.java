package com.syrolin.playsdk.listeners;

import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.models.PlaylistsResponse;

import org.json.JSONObject;

/**
 * Told what the cab's player plays: its position and length, its volume, the item it plays, and the playlists
 * and items the cab's media service sends.
 */
public interface SyncListener {

    void onPlayerSync(String jsonString);

    void onVolumeSync(String jsonString);

    void onSongItemReceived(JSONObject songItemJson);

    void onPlaylistsLoaded(PlaylistsResponse playlistsResponse);

    void onMediaItemsLoaded(MediaItemlistDataResponse mediaItemlistDataResponse);
}
