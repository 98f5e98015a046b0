/*
 * Lists the device's songs with title and duration and drives the SDK's shared MediaPlayer from
 * taps on them. The fields playingIndex and paused together decide which row shows the pause icon.
 * toggle changes both fields and then rebinds every row. A tap on a new row resets the player,
 * prepares the song's path and starts it, while a tap on the loaded row pauses or resumes it.
 * onPlaybackPaused lets outside code mark the loaded row paused without touching the player.
 */
package com.syrolin.playsdk.uidesign.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrolin.playsdk.DrawableRes;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.models.Song;
import com.syrolin.playsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's songs: a tap plays the song on the SDK's player, a tap on the playing one pauses or resumes it.
 */
public class LocalSongAdapter extends RecyclerView.Adapter<LocalSongAdapter.SongHolder> {

    private static final String TAG = LocalSongAdapter.class.getSimpleName();
    private final Context context;
    private List<Song> songs;
    /**
     * -1 means no song loaded by this adapter; it is set to a row only after that row's song has
     * started.
     */
    private int playingIndex = -1;
    /**
     * Read only together with playingIndex: that row shows the pause icon while this is false.
     */
    private boolean paused;

    public LocalSongAdapter(List<Song> songs, Context context) {
        // A null list becomes empty, so getItemCount and toggle's bounds check work from the
        // start.
        this.songs = songs == null ? new ArrayList<Song>() : songs;
        this.context = context;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    public void onPlaybackPaused() {
        paused = true;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(LayoutRes.local_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final SongHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.duration.setText(song.getDuration());
        boolean playing = position == playingIndex && !paused;
        holder.state.setImageResource(playing ? DrawableRes.ic_play_pause : DrawableRes.ic_play_play);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it
                // follows later list changes; NO_POSITION (-1) is then caught by toggle's bounds
                // check.
                toggle(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(int position) {
        if (position < 0 || position >= songs.size()) {
            return;
        }
        MediaPlayer player = PlaySdk.getInstance().getMediaPlayer();
        try {
            if (position == playingIndex) {
                // The player's own state is asked rather than the paused flag, so a pause made
                // outside this adapter is resumed by the next tap.
                if (player.isPlaying()) {
                    player.pause();
                    paused = true;
                } else {
                    player.start();
                    paused = false;
                }
            } else {
                // reset clears the previous source before setDataSource; playingIndex is cleared
                // first, so a failure in setDataSource, prepare or start leaves no row marked as
                // loaded.
                player.reset();
                playingIndex = -1;
                player.setDataSource(songs.get(position).getPath());
                // prepare blocks the calling thread until the file is ready to play.
                player.prepare();
                player.start();
                playingIndex = position;
                paused = false;
            }
        } catch (Exception e) {
            // Any failure is logged and shown as a toast; the fields stay as the failing step left
            // them.
            Logger.exception(TAG, "Can't play " + songs.get(position).getPath(), e);
            Logger.showToast(context, e.getMessage());
        }
        // Every row is rebound, since the old and the new loaded rows both change icon.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView duration;
        final ImageView state;

        SongHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(IdRes.song_title);
            duration = itemView.findViewById(IdRes.song_duration);
            state = itemView.findViewById(IdRes.song_state);
        }
    }
}
