/*
 * Shows radio stations with name and image. Each row's selected state is worked out from the SDK
 * whenever the row is bound. A tap, when the cab is connected and the row exists among the SDK's
 * radio playlists, stores the index in the SDK and the activity and then sets the activity's radio
 * playing. This adapter sends no command itself and does not rebind rows on tap, so the marked row
 * changes only when the list is rebound.
 */
package com.syrolin.playsdk.uidesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.models.Playlist;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio tab's stations; a tap plays the station on the cab's radio (or says the cab's media is not
 * connected), the playing one is marked.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.Holder> {

    private final BrowseActivity context;
    private List<Playlist> stations;

    public StationAdapter(List<Playlist> stations, BrowseActivity context) {
        this.stations = stations == null ? new ArrayList<Playlist>() : stations;
        this.context = context;
    }

    public void updateStations(List<Playlist> stations) {
        // Null becomes an empty list, so getItemCount stays valid.
        this.stations = stations == null ? new ArrayList<Playlist>() : stations;
        notifyDataSetChanged();
    }

    /** The catalogue's stations, shown while the cab's own are not there. */
    public void setCatalogueStations(List<Playlist> stations) {
        updateStations(stations);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        Playlist station = stations.get(position);
        holder.name.setText(station.getName());
        holder.image.setImageUrl(MediaUtils.getImageUrl(station.getImageUrl()),
                PlaySdk.getInstance().getNetworkProvider(context).getImageLoader());
        // All three checks must hold, e.g. radio index 2 in radio mode while media is paused marks
        // no row.
        boolean playing = PlaySdk.getInstance().isMediaPlaying()
                && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.RADIO.getValue()
                && PlaySdk.getInstance().getRadioIndex() == position;
        holder.itemView.setSelected(playing);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is checked against the SDK's radio playlists, not this adapter's list,
                // so a catalogue station past their end, e.g. row 5 when the SDK holds 3, shows
                // the dialog; position is the value bound with the row.
                if (!PlaySdk.getInstance().isConnected() || position >= PlaySdk.getInstance().getRadioPlaylists().size()) {
                    context.showMediaNotConnectedDialog();
                    return;
                }
                // The index is set in both the SDK and the activity before playing is switched on.
                PlaySdk.getInstance().setRadioIndex(position);
                context.setRadioIndex(position);
                context.setRadioPlaying(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final NetworkImageView image;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(IdRes.station_name);
            image = itemView.findViewById(IdRes.station_image);
        }
    }
}
