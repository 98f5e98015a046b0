/*
 * Shows inbox messages in a RecyclerView, each row holding a message's title and text. A row tap
 * reaches onMessageClicked by position from InboxRecyclerListener, and it becomes a view intent
 * for that message's deep link. The adapter keeps its own copy of the messages, so rows change
 * only when setMessages is called again.
 */
package com.lorvinor.customer.inbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.ArrayList;
import java.util.List;

import notification.inbox.core.data.InboxMessage;

/**
 * The inbox messages, a title and text each; a tapped message opens its deep link, if it has one.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MessageHolder> {

    private final Activity activity;
    private final List<InboxMessage> messages = new ArrayList<>();

    public InboxAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setMessages(List<InboxMessage> inboxMessages) {
        // The messages are copied into the owned list, so later changes to the caller's list do
        // not reach the adapter until the next call.
        messages.clear();
        messages.addAll(inboxMessages);
        // A full refresh: every visible row is rebound.
        notifyDataSetChanged();
    }

    public void onMessageClicked(int position) {
        // Guards against NO_POSITION (-1), which getChildAdapterPosition gives for a row that is
        // leaving the list, and against a stale position past the end.
        if (position < 0 || position >= messages.size() || activity == null) {
            return;
        }
        String deepLink = messages.get(position).deepLink;
        if (!TextUtils.isEmpty(deepLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // Limiting the intent to this app's package means only this app's own activities can
            // handle the link.
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent so it gets the right layout params, but it is not
        // attached, because RecyclerView attaches rows itself.
        return new MessageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inbox_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        InboxMessage message = messages.get(position);
        holder.title.setText(message.title);
        holder.text.setText(message.text);
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notification_title);
            text = itemView.findViewById(R.id.notification_text);
        }
    }
}
