package com.syrolin.playsdk.listeners;

import com.syrolin.playsdk.models.PlaylistsResponse;

/**
 * Told when the cab's media service sent its songs.
 */
public interface MusicListener {

    void onSongsFetched(PlaylistsResponse playlistsResponse);
}
