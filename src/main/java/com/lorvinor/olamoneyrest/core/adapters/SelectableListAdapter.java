/*
 * Lists strings, shows a check mark on the selected one and reports taps to an ItemSelectListener.
 * With the second constructor altItems is a parallel list: rows display items, but the value
 * stored and reported is the alt entry at the same position. A tap stores the selection, redraws
 * every row and then calls the listener.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.inapp.InAppListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectableListAdapter extends RecyclerView.Adapter<SelectableListAdapter.ItemViewHolder> {

    private Context context;
    private List<String> items;
    /**
     * Parallel to items and read at each displayed position, so it has to be at least as long as
     * items.
     */
    private List<String> altItems;
    private String selectedItem;
    /**
     * Held weakly; once the listener has been collected, taps do nothing.
     */
    private WeakReference<InAppListView.ItemSelectListener> listenerRef;
    /**
     * Set by the constructor used; true only with the constructor that takes altItems.
     */
    boolean useAltList = false;

    public SelectableListAdapter(Context context, List<String> items, InAppListView.ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        listenerRef = new WeakReference<>(listener);
        useAltList = false;
    }

    public SelectableListAdapter(Context context, List<String> items, List<String> altItems, InAppListView.ItemSelectListener listener) {
        this.context = context;
        this.items = items;
        this.altItems = altItems;
        listenerRef = new WeakReference<>(listener);
        useAltList = true;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        String text = items.get(position);
        holder.labelView.setText(text);

        // A row is marked when the selection equals its display text or, in alt mode, its alt
        // value, so a selection given in either form shows.
        if (selectedItem != null && (selectedItem.equals(items.get(position))
                || (useAltList && altItems != null && selectedItem.equals(altItems.get(position))))) {
            holder.labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIdTable.selectedItemIcon, 0);
        } else {
            holder.labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.itemSelectable,
                parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView labelView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ViewIds.itemLabel);
            labelView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            InAppListView.ItemSelectListener listener = (listenerRef != null) ? listenerRef.get() : null;
            int position = getAdapterPosition();
            // NO_POSITION means the row is detached or being rebound, so the tap is ignored.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                selectedItem = useAltList && altItems != null
                        ? altItems.get(position)
                        : items.get(position);
                // All rows are redrawn so the previous check mark clears before the listener runs.
                notifyDataSetChanged();
                listener.onItemSelected(selectedItem);
            }
        }
    }

    /**
     * Only stores the value; rows already on screen keep their mark until they are rebound.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }
}
