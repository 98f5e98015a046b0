/*
 * Binds a list of ContactItem rows from the item_pool_friend layout. The checkable flag, fixed at
 * construction, decides which control each row shows: the tick box when picking, the remove button
 * otherwise. Ticks are written straight back into the ContactItem, so the list itself holds the
 * selection. Listeners are optional and receive the holder's current adapter position.
 */
package com.lorvinor.customer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

/**
 * A list of friends (name and number), each with a remove button, or with a tick box when the list
 * is for picking. Listeners hear of a tick or a remove by the row's position.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendHolder> {

    public interface OnCheckListener {
        void onItemChecked(int position, boolean checked);
    }

    public interface OnRemoveListener {
        void onRemove(int position);
    }

    /**
     * Held by reference, so a caller that removes an item must also notify the adapter to keep
     * positions right.
     */
    private final List<ContactItem> contacts;
    private final boolean checkable;
    private OnCheckListener checkListener;
    private OnRemoveListener removeListener;

    public FriendsAdapter(List<ContactItem> contacts, boolean checkable) {
        this.contacts = contacts;
        this.checkable = checkable;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        checkListener = listener;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pool_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(final FriendHolder holder, int position) {
        final ContactItem contact = contacts.get(position);
        holder.name.setText(contact.name);
        holder.number.setText(contact.phoneNumber);
        // The old listener is cleared before setChecked. Otherwise, restoring a recycled row's
        // state would fire the previous contact's listener and write this row's value into that
        // contact.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(contact.checked);
        holder.check.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(checkable ? View.GONE : View.VISIBLE);
        // A new listener on each bind captures this row's contact, so a tick updates the right
        // item.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contact.checked = isChecked;
                if (checkListener != null) {
                    // The position is read at click time rather than taken from the bind, so it
                    // stays right after inserts or removals. It can be NO_POSITION (-1) while the
                    // row is being removed.
                    checkListener.onItemChecked(holder.getAdapterPosition(), isChecked);
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    removeListener.onRemove(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return contacts == null ? 0 : contacts.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView number;
        final CheckBox check;
        final View remove;

        FriendHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_pool_friend; a missing one leaves the field null and
            // binding then fails.
            name = itemView.findViewById(R.id.friend_name);
            number = itemView.findViewById(R.id.friend_number);
            check = itemView.findViewById(R.id.friend_check);
            remove = itemView.findViewById(R.id.friend_remove);
        }
    }
}
