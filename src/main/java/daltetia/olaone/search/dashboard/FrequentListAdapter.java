package daltetia.olaone.search.dashboard;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import daltetia.olaone.search.dashboard.OneSearchFrequentList.FrequentInfo.FrequentItem;
import daltetia.olaone.search.dashboard.OneSearchFrequentList.OnClearListener;
import daltetia.olaone.search.dashboard.OneSearchFrequentList.OnItemClickListener;

/**
 * Rows of {@link OneSearchFrequentList}: one label per frequent place. A tap reports the row's
 * position; a long press on a recent place asks to clear the recent places.
 */
final class FrequentListAdapter extends RecyclerView.Adapter<FrequentListAdapter.ItemViewHolder> {

    private ArrayList<FrequentItem> items;
    private OnItemClickListener itemClickListener;
    private OnClearListener clearListener;

    FrequentListAdapter(ArrayList<FrequentItem> items, OnItemClickListener itemClickListener,
                        OnClearListener clearListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.clearListener = clearListener;
    }

    /** New data (null clears the list); the rows are redrawn. */
    void setData(ArrayList<FrequentItem> items, OnItemClickListener itemClickListener,
                 OnClearListener clearListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.clearListener = clearListener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        label.setPadding(padding, padding, padding, padding);
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(label);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        FrequentItem item = items.get(position);
        holder.label.setText(item != null ? item.getLabel() : null);
        holder.label.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(adapterPosition);
            }
        });
        if (item != null && item.isRecent()) {
            holder.label.setOnLongClickListener(v -> {
                if (clearListener != null) {
                    clearListener.onClear();
                    return true;
                }
                return false;
            });
        } else {
            holder.label.setOnLongClickListener(null);
        }
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }
    }
}
