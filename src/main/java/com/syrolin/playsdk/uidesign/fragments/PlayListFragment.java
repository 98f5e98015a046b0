/*
 * Lists the SDK's music categories by name. On a tap it stores the chosen playlist's name and asks
 * the media service for that playlist's items; the fragment itself does nothing with the reply.
 */
package com.syrolin.playsdk.uidesign.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.R;
import com.syrolin.playsdk.callbacks.BackHandler;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.utils.CommandBuilder;
import com.syrolin.playsdk.utils.PlayPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The cab's playlists. Picking one asks the cab's media service for its items; the answer reaches the screen as
 * a loaded playlist, which plays (music) or is listed (videos).
 */
public class PlayListFragment extends Fragment implements BackHandler {

    public static PlayListFragment newInstance() {
        return new PlayListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_fragment_list, container, false);
        // Kept final for the click handler, which looks it up by the tapped row.
        final List<Playlist> playlists = PlaySdk.getInstance().getMusicCategories();
        List<String> names = new ArrayList<String>();
        // Names are added in list order, so row n is playlists.get(n).
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        // An empty list shows the empty message in place of rows.
        view.findViewById(R.id.play_list_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) view.findViewById(R.id.play_list);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Playlist playlist = playlists.get(position);
                // The name is stored here because the request itself carries only the id.
                PlayPrefs.getInstance(v.getContext()).setPlaylistName(playlist.getName());
                // Catalog type playlist and a null provider, so the command has no provider_id
                // key.
                PlaySdk.getInstance().getServiceBridge().sendCommand("OlaPlayService",
                        CommandBuilder.buildPlaylistCommand("playlist", playlist.getId(), null), 0);
            }
        });
        return view;
    }

    /** The list has no inner page: the screen goes back from it. */
    @Override
    public boolean handleBack() {
        return false;
    }
}
