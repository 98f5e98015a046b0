/*
 * Backs a RecyclerView menu with its own copy of the menu items. setItems, or its alias
 * setMenuItems, replaces that copy and redraws the list. Each bound row shows its item's text, and
 * a tap reports the row's current position and the item's action to the listener given at
 * construction.
 */
package com.lorvinor.customer.share.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.SharePassMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of the share pass home, a row per item with its text; a tap tells the listener the
 * row's position and action.
 */
public class SharePassMenuAdapter extends RecyclerView.Adapter<SharePassMenuAdapter.MenuItemHolder> {

    /** Told the position and action of the row tapped. */
    public interface MenuItemClickListener {
        void onMenuActionSelected(int position, String action);
    }

    private final MenuItemClickListener listener;
    private final List<SharePassMenuItem> items = new ArrayList<>();

    public SharePassMenuAdapter(MenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies into the adapter's own list instead of keeping the caller's, so later changes to the
     * caller's list are not seen until setItems runs again; null empties the menu.
     */
    public void setItems(List<SharePassMenuItem> menuItems) {
        items.clear();
        if (menuItems != null) {
            items.addAll(menuItems);
        }
        notifyDataSetChanged();
    }

    public void setMenuItems(List<SharePassMenuItem> menuItems) {
        setItems(menuItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MenuItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_pass_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemHolder holder, int position) {
        SharePassMenuItem item = items.get(position);
        // A null item still gets a row, with its text cleared, so a recycled row does not keep an
        // old label.
        holder.textView.setText(item != null ? item.text : null);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position when the tap happens, not the one bound, because rows can move
            // after binding; NO_POSITION (a row being removed) and null items send nothing.
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION && items.get(at) != null) {
                listener.onMenuActionSelected(at, items.get(at).action);
            }
        });
    }

    static class MenuItemHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        MenuItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.menu_item_text);
        }
    }
}
