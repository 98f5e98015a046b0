/*
 * Holds whatever list setItems hands over and redraws every row when it is replaced. Each row uses
 * the platform's two-line layout. A holder looks up its two text views once, and they are refilled
 * each time RecyclerView reuses the row for another position.
 */
package yoda.rearch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin screen's list: each widget item as a two-line row; a tap starts the item's action.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.Holder> {
    private List<WidgetItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy. It must not be null, because getItemCount
     * calls size on it.
     */
    public void setItems(List<WidgetItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WidgetItem item = items.get(position);
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);
        // Passing null clears a listener that an earlier item with an action left on this recycled
        // row.
        holder.itemView.setOnClickListener(item.action == null ? null
                : v -> v.getContext().startActivity(item.action));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        Holder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            subtitle = view.findViewById(android.R.id.text2);
        }
    }
}
