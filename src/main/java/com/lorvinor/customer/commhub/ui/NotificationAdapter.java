/*
 * Shows one inbox tab's messages in a RecyclerView. setMessages swaps in the whole list and asks
 * for a full redraw. onCreateViewHolder inflates the same row layout for every position, and
 * onBindViewHolder hands the message at that position to NotificationViewHolder.bind.
 */
package com.lorvinor.customer.commhub.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.commhub.ui.viewholder.NotificationViewHolder;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;

/**
 * The messages of one inbox tab, newest list from the hub replacing the old one.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Null until setMessages is first called, and held by reference: editing it outside needs
     * another setMessages or notify to show.
     */
    private ArrayList<ParsedCampaign<Campaign>> messages;

    public NotificationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMessages(ArrayList<ParsedCampaign<Campaign>> messages) {
        this.messages = messages;
        // There is no diffing: every visible row is bound again.
        notifyDataSetChanged();
    }

    public ArrayList<ParsedCampaign<Campaign>> getMessages() {
        return messages;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(inflater.inflate(R.layout.item_inbox_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before messages are set.
        return messages != null ? messages.size() : 0;
    }
}
