/*
 * Shows the items of a playlist passed in as a parcelable argument. When one is tapped, it saves
 * the whole list and the tapped id, hands the list to the SDK as the queue, builds a MediaData for
 * the item and asks PlayActivity to open it on the video screen. newInstance must be used so the
 * argument is present; without it the list is empty.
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
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.MediaItemlistDataResponse;
import com.syrolin.playsdk.uidesign.PlayActivity;
import com.syrolin.playsdk.utils.PlayPrefs;
import com.syrolin.playsdk.utils.StringUtils;
import com.syrolin.playsdk.models.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a playlist the cab sent (videos): picking one plays it on the video screen, with the list as its
 * queue.
 */
public class TopPlayListFragment extends Fragment implements BackHandler {

    /**
     * Kept from the arguments so the click handler can read the playlist name.
     */
    private MediaItemlistDataResponse data;

    public static TopPlayListFragment newInstance(MediaItemlistDataResponse data) {
        TopPlayListFragment fragment = new TopPlayListFragment();
        Bundle args = new Bundle();
        args.putParcelable("PLAYLIST", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_fragment_list, container, false);
        // Missing arguments or a missing PLAYLIST entry give null.
        data = getArguments() == null ? null : (MediaItemlistDataResponse) getArguments().getParcelable("PLAYLIST");
        // A null response or null content falls back to an empty list, which shows the empty
        // message and leaves no rows to tap.
        final List<ContentItem> items = data == null || data.getContent() == null ? new ArrayList<ContentItem>() : data.getContent();
        List<String> names = new ArrayList<String>();
        // Names follow list order, so row n is items.get(n).
        for (ContentItem item : items) {
            names.add(item.getName());
        }
        view.findViewById(R.id.play_list_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) view.findViewById(R.id.play_list);
        list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ContentItem item = items.get(position);
                PlayPrefs prefs = PlayPrefs.getInstance(v.getContext());
                // Prefs get a copy of the list, while the SDK gets the same list object.
                prefs.setPlaylistData(new ArrayList<ContentItem>(items));
                prefs.setMediaId(item.getId());
                PlaySdk.getInstance().setMediaItemList(items);
                MediaData media = new MediaData();
                media.setId(item.getId());
                media.setName(item.getName());
                // data is non-null here: a tap needs a row, and rows exist only when data had
                // content.
                media.setAlbumName(data.getPlaylistName());
                // The local path and image pass through formatUrl before the video screen gets
                // them.
                media.setContentUrl(StringUtils.formatUrl(item.getLocalPath()));
                media.setThumbnailUrl(StringUtils.formatUrl(item.getImage()));
                // Outside PlayActivity the tap still saves the list and id but opens nothing.
                if (getActivity() instanceof PlayActivity) {
                    ((PlayActivity) getActivity()).launchVideo(position, media, 1);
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
