package com.syrolin.playsdk.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The cab media service's catalogue: its song lists and its playlists.
 */
public class PlaylistsResponse {

    private List<Song2> songs = new ArrayList<Song2>();
    private List<Playlist> playlists = new ArrayList<Playlist>();

    public List<Song2> getSongs() {
        return songs;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}
