/*
 * RecyclerView adapter that shows pickup points as radio-button rows and keeps one selected row.
 * selectedIndex is the row drawn as checked, and selectedPosition holds the last index already
 * reported to the SelectionListener, so the listener hears about each change once. A row click and
 * selectByCode both go through setSelectedPosition, which refreshes the old and new rows and
 * reports with isUserAction true. setItems only redraws, and onBindViewHolder then reports the
 * preselected row with isUserAction false.
 */
package daltetia.zone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import daltetia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ItemHolder> {
    private List<PickupPointItem> items = new ArrayList<>();

    /**
     * -1 means that no row is selected.
     */
    private int selectedIndex;
    /**
     * This is null until a selection has been reported. setItems resets it to null so that the
     * preselected row is reported again when it binds.
     */
    private Integer selectedPosition;
    private SelectionListener listener;

    public ZoneAdapter(SelectionListener listener) {
        this.listener = listener;
        selectedIndex = -1;
    }

    private boolean hasNoItems() {
        return (items == null || items.isEmpty());
    }

    @Override
    public int getItemCount() {
        return Utils.isNotEmpty(items) ? items.size() : 0;
    }

    public PickupPointItem getItem(int position) {
        // Returns null for a negative or past-the-end position, or when items is null, instead of
        // throwing.
        if (items != null && position >= 0) {
            if (items.size() > position)
                return items.get(position);
        }

        return null;
    }

    public PickupPointItem getSelectedItem() {
        PickupPointItem item = null;
        // Returns null while no row is selected.
        if (selectedIndex > -1) {
            item = items.get(selectedIndex);
        }
        return item;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder itemHolder, int i) {
        PickupPointItem model = items.get(i);
        ZoneItem.UiModel uiModel = new ZoneItem.UiModel();
        uiModel.title = model.title;
        uiModel.subtitle = model.subtitle;
        uiModel.address = model.address;
        uiModel.iconResId = model.iconResId;
        if (i == selectedIndex) {
            itemHolder.zoneItem.setChecked(true);
            if (listener != null) {
                // Reports only when this index differs from the last one reported, so rebinding
                // the same checked row does not fire again. Example: after setItems(list, 2), the
                // first bind of row 2 reports (2, 2, false), and later binds of that row report
                // nothing.
                if (selectedPosition == null || selectedIndex != selectedPosition) {
                    selectedPosition = selectedIndex;
                    listener.onSelectionChanged(selectedIndex, selectedPosition, false);
                }
            }
        } else {
            itemHolder.zoneItem.setChecked(false);
        }
        itemHolder.zoneItem.bind(uiModel);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(ZoneItem.getLayoutResId(), viewGroup, false);
        return new ItemHolder(view);
    }

    public void setSelectedPosition(int position) {
        int oldSelection = selectedIndex;
        // The old row is refreshed so that it redraws unchecked.
        if (oldSelection != -1) {
            notifyItemChanged(oldSelection);
        }
        selectedIndex = position;
        // If -1, default to 0 ( assumed as first item )
        if (position == -1) {
            selectedIndex = 0;
        }
        notifyItemChanged(selectedIndex);
        //Notify to listener for new selection
        if (listener != null) {
            // selectedPosition is set first, so that when the notified row rebinds,
            // onBindViewHolder sees the change as already reported. Example: with row 1 selected,
            // a click on row 3 refreshes rows 1 and 3, and the listener receives (3, 1, true).
            selectedPosition = selectedIndex;
            listener.onSelectionChanged(selectedIndex, oldSelection, true);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ZoneItem zoneItem;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            zoneItem = new ZoneItem(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the holder has no adapter position, getAdapterPosition returns
                    // RecyclerView.NO_POSITION (-1), and setSelectedPosition turns that into row
                    // 0.
                    setSelectedPosition(getAdapterPosition());
                }
            });
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int newSelectedIndex, int oldSelectedIndex, boolean isUserAction);
    }

    public void selectByCode(@NonNull String selectedCode) {
        if (hasNoItems()) {
            return;
        }

        int index = -1;
        boolean found = false;

        // index counts every item, including those skipped for a null code, so it equals the list
        // position of the match. The match ignores case. Example: with codes [null, "A", "b"] and
        // "B", index ends at 2. If no code matches, the selection stays unchanged.
        for (PickupPointItem item : items) {
            ++index;

            if (null == item.code) {
                continue;
            }

            if (item.code.equalsIgnoreCase(selectedCode)) {
                found = true;
                break;
            }
        }

        if (found && index > -1) {
            setSelectedPosition(index);
        }
    }

    public static class PickupPointItem {
        public int order;
        public String code;
        public String title;
        public String subtitle;
        public int iconResId;
        public String address;
        public String tag;
        public Double latitude;
        public Double longitude;
        public boolean isEnabled;
        public boolean isDefault;
    }

    /**
     * selectedIndex is not range-checked here, and the listener hears about it only when that row
     * binds.
     */
    public void setItems(List<PickupPointItem> items, int selectedIndex) {
        selectedPosition = null;
        this.items = items;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
