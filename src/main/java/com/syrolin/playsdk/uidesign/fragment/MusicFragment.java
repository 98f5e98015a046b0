/*
 * Shows the song list in a vertical RecyclerView backed by a SongAdapter, filled from the songs
 * held in the PlaySdk singleton. The fragment is the SDK's music listener only between onStart and
 * onStop, so callbacks reach it only in that window. Fetched songs are written back to the SDK and
 * pushed to the adapter on the UI thread. A catalogue response is used when the SDK is offline or
 * holds no songs. The host must be a BrowseActivity, since onAttach casts to it.
 */
package com.syrolin.playsdk.uidesign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.listeners.MusicListener;
import com.syrolin.playsdk.models.CatalogueResponse;
import com.syrolin.playsdk.models.PlaylistsResponse;
import com.syrolin.playsdk.models.Song2;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.uidesign.adapters.SongAdapter;
import com.syrolin.playsdk.utils.MediaUtils;

import java.util.List;

public class MusicFragment extends Fragment implements MusicListener {

    /**
     * Host activity set in onAttach; used to build adapters and to post work to the UI thread.
     */
    private BrowseActivity context;
    private SongAdapter songAdapter;

    /**
     * Refreshes an existing adapter with the SDK's current songs, or builds one from them if none
     * exists yet.
     */
    public void loadSongs() {
        if (songAdapter != null) {
            songAdapter.updateSongs(PlaySdk.getInstance().getSongs());
        } else {
            songAdapter = new SongAdapter(PlaySdk.getInstance().getSongs(), context);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BrowseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_music, container, false);
        RecyclerView sectionListView = (RecyclerView) view.findViewById(IdRes.parent_rv);
        LinearLayoutManager horizontalLayoutManaager
                = new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        sectionListView.setLayoutManager(horizontalLayoutManaager);
        songAdapter = new SongAdapter(PlaySdk.getInstance().getSongs(), context);
        sectionListView.setAdapter(songAdapter);
        RecyclerView.ItemAnimator itemAnimator = sectionListView.getItemAnimator();
        // Turning change animations off makes updated rows rebind in place instead of cross-fading
        // when the adapter reports item changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        PlaySdk.getInstance().setMusicListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaySdk.getInstance().setMusicListener((MusicListener) null);
    }

    public void onMediaResponse(CatalogueResponse catalogueResponse) {
        // Each level is checked in turn, from the response down to its song list, before anything
        // is read from it.
        if (MediaUtils.isValid(String.valueOf(catalogueResponse)) &&
                MediaUtils.isValid(String.valueOf(catalogueResponse.getMusic())) &&
                MediaUtils.isValid(String.valueOf(catalogueResponse.getMusic().getData())) &&
                MediaUtils.isValid(String.valueOf(catalogueResponse.getMusic().getData().getSongs()))) {

            List<Song2> songList = catalogueResponse.getMusic().getData().getSongs();

            // Songs the SDK already holds win while connected; otherwise the catalogue's songs are
            // shown. Example: connected with 3 stored songs shows those 3, and offline shows the
            // catalogue list.
            if (PlaySdk.getInstance().isConnected() && PlaySdk.getInstance().getSongs().size() > 0) {
                songAdapter.updateSongs(PlaySdk.getInstance().getSongs());
            } else {
                songAdapter.setCatalogueSongs(songList);
            }
        }
    }

    @Override
    public void onSongsFetched(final PlaylistsResponse playlistsResponse) {
        // The SDK store and adapter update are posted to the activity's UI thread before touching
        // the adapter.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK copy is replaced even for a null or empty list, but the adapter changes
                // only for a non-empty one, so an empty fetch leaves the shown songs as they were.
                PlaySdk.getInstance().setSongs(playlistsResponse.getSongs());
                List<Song2> songList = playlistsResponse.getSongs();

                if (songList != null && songList.size() > 0) {
                    songAdapter.updateSongs(songList);
                }
            }
        });
    }
}
