/*
 * Shows song lists with their names and images, each image loaded by the image loader from the
 * SDK's network provider. A tap asks the BrowseActivity to show a new PlayListFragment for that
 * list's id, name and image. Both update methods replace the whole list, turning null into an
 * empty list, and then rebind every row.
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
import com.syrolin.playsdk.models.Song2;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.uidesign.fragment.PlayListFragment;
import com.syrolin.playsdk.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The music tab's song lists; a tap opens the list's songs.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.Holder> {

    private final BrowseActivity context;
    private List<Song2> songs;

    public SongAdapter(List<Song2> songs, BrowseActivity context) {
        this.songs = songs == null ? new ArrayList<Song2>() : songs;
        this.context = context;
    }

    public void updateSongs(List<Song2> songs) {
        this.songs = songs == null ? new ArrayList<Song2>() : songs;
        notifyDataSetChanged();
    }

    /** The catalogue's lists, shown while the cab's own are not there. */
    public void setCatalogueSongs(List<Song2> songs) {
        // Replaces the list exactly as updateSongs does.
        updateSongs(songs);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_song_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The song is fixed when the row is bound; a list change rebinds the row, which sets a new
        // listener with the new song.
        final Song2 song = songs.get(position);
        holder.name.setText(song.getName());
        // MediaUtils turns the song's image value into the link, and the SDK's shared image loader
        // fetches it.
        holder.image.setImageUrl(MediaUtils.getImageUrl(song.getImage()),
                PlaySdk.getInstance().getNetworkProvider(context).getImageLoader());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh fragment is made on each tap, and the activity receives the song's id,
                // name and image with it.
                context.showPlaylistFragment(new PlayListFragment(), song.getId(), song.getName(), song.getImage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final NetworkImageView image;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(IdRes.song_list_name);
            image = itemView.findViewById(IdRes.song_list_image);
        }
    }
}
