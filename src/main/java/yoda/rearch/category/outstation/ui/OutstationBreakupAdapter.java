/*
 * Shows a vertical list of fare breakup rows. The caller hands in a list of items, and each row
 * inflates the breakup item layout and copies one item's text and value into its two text views.
 * The list is kept by reference and must be non-null by the time the row count is read.
 */
package yoda.rearch.category.outstation.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import java.util.List;

import yoda.rearch.models.pricing.ItemsItem;
import yoda.utils.ObjectsUtils;

public class OutstationBreakupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ItemsItem> breakupItems;

    public OutstationBreakupAdapter(List<ItemsItem> list) {
        this.breakupItems = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int i) {
        // A null item skips binding, so a recycled row keeps whatever text its previous item left
        // in it.
        ItemsItem data = breakupItems.get(i);
        if(ObjectsUtils.isNonNull(data)) {
            ((BreakupViewHolder) t).fareDisplayText.setText(data.getText());
            ((BreakupViewHolder) t).fareAmount.setText(data.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return breakupItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so the RecyclerView adds the row itself, while the
        // parent still supplies the layout params.
        return new BreakupViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.outstation_breakup_item, viewGroup, false));
    }

    private static class BreakupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView fareDisplayText;
        public AppCompatImageView infoIcon;
        public AppCompatTextView fareAmount;
        public BreakupViewHolder(View v) {
            super(v);
            infoIcon = v.findViewById(R.id.info_icon);
            fareDisplayText = v.findViewById(R.id.fare_display_text);
            fareAmount = v.findViewById(R.id.fare_amount);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
