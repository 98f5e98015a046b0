/*
 * Shows share channels as one plain text row each. onCreateViewHolder builds a full-width TextView
 * that carries the list_view_item id and the shared click listener. onBindViewHolder then writes
 * the channel's name into that row.
 */
package com.lorvinor.customer.ui.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

/**
 * The share channels as rows (id list_view_item); a tap goes to the click listener, which finds
 * the channel by the row's adapter position.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelHolder> {

    private final Context context;
    private final List<ShareChannel> channels;
    private final android.view.View.OnClickListener clickListener;

    public ChannelListAdapter(Context context, List<ShareChannel> channels, android.view.View.OnClickListener clickListener) {
        this.context = context;
        this.channels = channels;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Every row gets this same id.
        row.setId(R.id.list_view_item);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One listener instance serves all rows, so a tap carries no channel with it and the
        // tapped channel has to be found from the row's position.
        row.setOnClickListener(clickListener);
        return new ChannelHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position) {
        holder.name.setText(channels.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and channels.get is never reached.
        return channels != null ? channels.size() : 0;
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {

        final TextView name;

        ChannelHolder(TextView row) {
            super(row);
            // The row itself is the name view, so binding sets its text without looking the view
            // up.
            name = row;
        }
    }
}
