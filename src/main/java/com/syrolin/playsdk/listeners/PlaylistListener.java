package com.syrolin.playsdk.listeners;

import com.syrolin.playsdk.models.MediaItemlistDataResponse;

/**
 * Told when the cab's media service sent the items of a playlist.
 */
public interface PlaylistListener {

    void onPlaylistLoaded(MediaItemlistDataResponse mediaItemlistDataResponse);
}
