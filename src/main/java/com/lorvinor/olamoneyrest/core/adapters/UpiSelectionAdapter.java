/*
 * Shows UPI ids as a single-choice list in which at most one row is marked selected. The
 * constructor wraps each account as a SelectableUPI and preselects the first one. Rows share one
 * click listener, which finds the tapped row through the holder stored in the view's tag and moves
 * the selection there. selectedIndex and each entry's selected flag are kept in step, and both
 * changed rows are rebound so their indicators update.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.SelectableUPI;
import com.lorvinor.olamoneyrest.models.UPIKeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple recycler list adapter that shows a list of UPI accounts to choose
 */

public class UpiSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public UpiSelectionAdapter(UPIKeyValue[] accounts) {
        // A null or empty array gives an empty list and leaves selectedIndex at -1, meaning
        // nothing is selected.
        if (accounts == null || accounts.length == 0) {
            upis = new ArrayList<>();
        } else {
            upis = new ArrayList<>(accounts.length);
            for (UPIKeyValue upi : accounts) {
                upis.add(new SelectableUPI(upi.vpa, false));
            }
            // Select the first one by default
            selectedIndex = 0;
            upis.get(0).selected = true;
        }
    }

    public String getSelectedUpiId() {
        // Returns null while nothing is selected, which only happens when there were no accounts.
        return selectedIndex >= 0 ? upis.get(selectedIndex).upiId : null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.icom_om_upi_selection_item,
                parent, false);
        // One shared listener serves every row; the holder stored in the tag below lets it work
        // out which row was tapped.
        v.setOnClickListener(clickListener);
        UpiViewHolder vh = new UpiViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectableUPI account = upis.get(position);
        UpiViewHolder vh = (UpiViewHolder) holder;
        vh.upiIdText.setText(account.upiId);
        // The indicator's selected state drives its look, mirroring the entry's flag.
        vh.selectedIndicator.setSelected(account.selected);
    }

    @Override
    public int getItemCount() {
        return upis.size();
    }

    private void onItemSelected(View v) {
        // Clears the old selection first, so only one entry is ever flagged; for example, with row
        // 0 selected, tapping row 2 clears and rebinds row 0, then flags and rebinds row 2.
        if (selectedIndex >= 0) {
            upis.get(selectedIndex).selected = false;
            notifyItemChanged(selectedIndex);
        }
        UpiViewHolder vh = (UpiViewHolder) v.getTag();
        if (vh != null) {
            // The position is read at click time, so it stays correct after rows move.
            selectedIndex = vh.getAdapterPosition();
            upis.get(selectedIndex).selected = true;
            notifyItemChanged(selectedIndex);
        }
    }

    // View holder for a single UPI account row
    private static class UpiViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView upiIdText;
        ImageView upiIcon;
        View selectedIndicator;

        public UpiViewHolder(View v) {
            super(v);
            selectedIndicator = v.findViewById(R.id.iom_v_select_indicator);
            upiIdText = (AppCompatTextView) v.findViewById(R.id.iom_v_upi_id);
            upiIcon = (ImageView) v.findViewById(R.id.iom_iv_upi);
        }
    }

    private View.OnClickListener clickListener = v -> onItemSelected(v);

    private List<SelectableUPI> upis;
    /**
     * -1 means no selection; the constructor sets it to 0 when there is at least one account.
     */
    private int selectedIndex = -1;
}
