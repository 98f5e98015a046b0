/*
 * Lists the SDK's radio stations as name-and-frequency text in a plain ListView, and shows an
 * empty marker when there are none. Picking a row sends its index as a small JSON string to the
 * host activity's onRadioStationSelected, if the activity implements PlayCallbacks. handleBack
 * always returns false.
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
import com.syrolin.playsdk.callbacks.PlayCallbacks;
import com.syrolin.playsdk.models.RadioStation;

import java.util.ArrayList;
import java.util.List;

/**
 * The cab's FM stations, with their frequencies; picking one tunes the cab's radio to it.
 */
public class FmPlayListFragment extends Fragment implements BackHandler {

    public static FmPlayListFragment newInstance(String thumbnailUrl) {
        FmPlayListFragment fragment = new FmPlayListFragment();
        Bundle args = new Bundle();
        args.putString("THUMBNAIL_URL", thumbnailUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_fragment_list, container, false);
        List<RadioStation> stations = PlaySdk.getInstance().getRadioStations();
        List<String> names = new ArrayList<String>();
        // The stations are read once when the view is made, so later changes appear only after the
        // view is rebuilt.
        for (RadioStation station : stations) {
            // Name and frequency are joined by two spaces, e.g. a name, two spaces, then 98.3.
            names.add(station.getName() + "  " + station.getFrequency());
        }
        // The empty marker is visible only when there are no stations, and hidden otherwise.
        view.findViewById(R.id.play_list_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) view.findViewById(R.id.play_list);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A host without PlayCallbacks gets nothing; otherwise row index 2 is sent as
                // {"pos":2}.
                if (getActivity() instanceof PlayCallbacks) {
                    ((PlayCallbacks) getActivity()).onRadioStationSelected("{\"pos\":" + position + "}");
                }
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
