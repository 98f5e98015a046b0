/*
 * Shows a playlist's items with name and duration and marks the playing one as selected. A tap
 * sends a play command for that item, with the whole list as JSON, to the cab's media service
 * through the SDK's ServiceBridge. Before sending, it sets audio mode and the list in the SDK.
 * catalogId links this list to the player card: updatePlayCard marks a row only when the card's
 * song comes from the same catalog id in audio mode. Ratings are stored in the SDK and also sent
 * as a separate command.
 */
package com.syrolin.playsdk.uidesign.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.ServiceBridge;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.uidesign.BrowseActivity;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.utils.CommandBuilder;
import com.syrolin.playsdk.utils.Constants;
import com.syrolin.playsdk.utils.MediaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist's songs; a tap plays the song on the cab (with the playlist after it), the playing one is marked.
 * Ratings of the playlist go to the cab's media service and are kept with the SDK's liked lists.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    private static final String TAG = "PlaylistAdapter";
    private final BrowseActivity context;
    private final String playlistName;
    private final int playlistId;
    private List<ContentItem> items;
    /**
     * Starts as the playlist id in text form, and updateContent can replace it with another id.
     */
    private String catalogId;
    /**
     * -1 means no row is selected.
     */
    private int playingPosition = -1;

    public PlaylistAdapter(List<ContentItem> items, BrowseActivity context, String playlistName, int playlistId) {
        this.items = items == null ? new ArrayList<ContentItem>() : items;
        this.context = context;
        this.playlistName = playlistName;
        this.playlistId = playlistId;
        this.catalogId = String.valueOf(playlistId);
    }

    public void setContent(List<ContentItem> items) {
        this.items = items == null ? new ArrayList<ContentItem>() : items;
        notifyDataSetChanged();
    }

    /**
     * A null catalogId keeps the current one, so only the items are replaced.
     */
    public void updateContent(List<ContentItem> items, String catalogId) {
        if (catalogId != null) {
            this.catalogId = catalogId;
        }
        setContent(items);
    }

    /** Marks the song the player card plays, when it plays from this playlist. */
    public void updatePlayCard(PlayCard playCard) {
        // Cleared first, so a null card, a card from another catalog or a non-audio mode leaves no
        // row selected.
        playingPosition = -1;
        if (playCard != null && playCard.getSongItem() != null
                && PlaySdk.getInstance().getPlayingMode() == Constants.PlayingMode.AUDIO.getValue()
                && catalogId.equals(playCard.getSongItem().getSourceCatalogId())) {
            // The card's item position is used as the row index, e.g. position 3 selects the
            // fourth row.
            playingPosition = playCard.getSongItem().getItemPosition();
        }
        notifyDataSetChanged();
    }

    public void sendRating(String ratingType, String contentType, String contentId, String rating) {
        // The rating is stored in the SDK before the command is built, so it is kept even if a
        // field fails to go into the JSON.
        PlaySdk.getInstance().ratePlaylist(contentId, rating);
        JSONObject command = new JSONObject();
        try {
            command.put("command", ratingType);
            command.put("content_type", contentType);
            command.put("content_id", contentId);
            command.put("rating", rating);
        } catch (JSONException e) {
            // After a JSON failure the command is still sent, with only the fields put before the
            // failure.
            Logger.error(TAG, e.getMessage());
        }
        PlaySdk.getInstance().getServiceBridge().sendCommand(ServiceBridge.MEDIA_SERVICE, command, 0);
    }

    private void play(int position) {
        // Without a connection, nothing is sent or changed and the activity's not-connected dialog
        // is shown.
        if (!PlaySdk.getInstance().isConnected()) {
            context.showMediaNotConnectedDialog();
            return;
        }
        ContentItem item = items.get(position);
        // The command carries the tapped index, this adapter's catalogId, audio mode and
        // "playlist" as its source.
        JSONObject command = CommandBuilder.buildPlayCommand("action_play", "action_play", item.getId(), position, catalogId,
                Constants.PlayingMode.AUDIO.getValue(), "playlist", null);
        try {
            command.put("playlist_name", playlistName);
            // Gson writes the items as JSON text, which is parsed back into a JSONArray, so the
            // command holds the full list under "PLAYLIST".
            command.put("PLAYLIST", new JSONArray(new Gson().toJson(items)));
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
        PlaySdk.getInstance().setPlayingMode(Constants.PlayingMode.AUDIO.getValue());
        PlaySdk.getInstance().setMediaItemList(items);
        PlaySdk.getInstance().getServiceBridge().sendCommand(ServiceBridge.MEDIA_SERVICE, command, 0);
        // The row is selected at once, before any player card arrives; a later updatePlayCard can
        // move or clear the selection.
        playingPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_playlist_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        ContentItem item = items.get(position);
        holder.name.setText(item.getName());
        // The duration is multiplied by 1000 as a long so large values cannot overflow an int,
        // e.g. 215 becomes 215000 before formatting.
        holder.duration.setText(MediaUtils.formatDuration(item.getDuration() * 1000L));
        holder.itemView.setSelected(position == playingPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, and NO_POSITION (a row being removed) is
                // ignored.
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    play(at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView duration;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(IdRes.playlist_song_name);
            duration = itemView.findViewById(IdRes.playlist_song_duration);
        }
    }
}
