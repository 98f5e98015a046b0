package daltetia.olaone.search.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.olaone.search.dashboard.OneSearchFrequentList.FrequentInfo.FrequentItem;
import daltetia.olaone.search.dashboard.OneSearchFrequentList.OnClearListener;
import daltetia.olaone.search.dashboard.OneSearchFrequentList.OnItemClickListener;

import java.util.ArrayList;

/**
 * Rows of OneSearchFrequentList: each frequent place shows its icon (the item's id is an icon
 * resource) and its label, and a tap reports the row's position. The clear listener is kept for
 * the list's owner; setData replaces everything and refreshes the whole list.
 */
public final class FrequentListAdapter extends RecyclerView.Adapter<FrequentListAdapter.ItemViewHolder> {

    private ArrayList<FrequentItem> items;
    private OnItemClickListener itemClickListener;
    private OnClearListener clearListener;

    public FrequentListAdapter(ArrayList<FrequentItem> items, OnItemClickListener itemClickListener,
                               OnClearListener clearListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.clearListener = clearListener;
    }

    public void setData(ArrayList<FrequentItem> items, OnItemClickListener itemClickListener,
                        OnClearListener clearListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.clearListener = clearListener;
        notifyDataSetChanged();
    }

    public OnClearListener getClearListener() {
        return clearListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.frequentListItem, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        FrequentItem item = items.get(position);
        if (item == null) return;
        if (holder.icon != null && item.getId() != 0) {
            holder.icon.setImageResource(item.getId());
        }
        if (holder.title != null) {
            holder.title.setText(item.getLabel());
        }
        // The divider separates rows, so the last row has none.
        if (holder.divider != null) {
            holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> onRowClick(holder));
    }

    private void onRowClick(ItemViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            itemClickListener.onItemClick(position);
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final AppCompatImageView icon;
        final AppCompatTextView title;
        final View divider;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.frequentItemIcon);
            title = itemView.findViewById(ViewIds.frequentItemTitle);
            divider = itemView.findViewById(ViewIds.frequentItemDivider);
        }
    }
}
