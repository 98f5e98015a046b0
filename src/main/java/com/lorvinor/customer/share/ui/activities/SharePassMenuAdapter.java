package com.lorvinor.customer.share.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.share.models.SharePassMenuItem;

import java.util.ArrayList;

/**
 * The pass landing menu: one text row per menu item; a tap tells the listener the row's position
 * and action.
 */
public class SharePassMenuAdapter extends RecyclerView.Adapter<SharePassMenuAdapter.MenuViewHolder> {

    /** Told which menu row was tapped, by its position and action. */
    public interface MenuItemClickListener {
        void onMenuActionSelected(int position, String action);
    }

    private final MenuItemClickListener listener;
    private ArrayList<SharePassMenuItem> items = new ArrayList<>();

    public SharePassMenuAdapter(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<SharePassMenuItem> items) {
        this.items = items != null ? items : new ArrayList<SharePassMenuItem>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        final SharePassMenuItem item = items.get(position);
        holder.textView.setText(item != null ? item.text : null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && item != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onMenuActionSelected(adapterPosition, item.action);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        MenuViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
