/*
 * Shows cross-sell categories side by side. The constructor gives the recycler view a horizontal
 * layout manager and attaches itself as its adapter. setCrossSellItems replaces the items and the
 * selected position, and each row is built in code as three text views: the ETA, the price and the
 * sub text. Binding makes the price bold and marks the row selected only at selectedIndex. A tap
 * reports just the adapter position; the adapter does not move the selection itself, so the
 * highlight changes only when setCrossSellItems is called again.
 */
package com.lorvinor.customer.confirmation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.confirmation.model.CrossSellItem;
import com.lorvinor.customer.confirmation.ui.RideEstimatePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cross-sell categories of the estimate panel side by side in the given recycler view,
 * the selected one in bold, and tells the listener the position of a tapped one.
 */
public class CrossSellAdapter extends RecyclerView.Adapter<CrossSellAdapter.ItemHolder> {

    /**
     * Told the position of the tapped cross-sell item.
     */
    public interface CrossSellListener {
        void onCrossSellSelected(int index);
    }

    private final Context context;
    private final CrossSellListener crossSellListener;
    private final RecyclerView recyclerView;
    private final List<CrossSellItem> items = new ArrayList<>();
    private RideEstimatePanel.RideEstimateListener estimateListener;
    /**
     * -1 matches no position, so no row is bold until a selection is passed in.
     */
    private int selectedIndex = -1;

    public CrossSellAdapter(Context context, CrossSellListener crossSellListener, RecyclerView recyclerView) {
        this.context = context;
        this.crossSellListener = crossSellListener;
        this.recyclerView = recyclerView;
        // With a null view the adapter stays unattached; it still holds items, but nothing
        // displays them.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(this);
        }
    }

    public void setCrossSellItems(List<CrossSellItem> crossSellItems, int selectedIndex,
                                  RideEstimatePanel.RideEstimateListener estimateListener) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show here; passing null clears the list.
        this.items.clear();
        if (crossSellItems != null) {
            this.items.addAll(crossSellItems);
        }
        this.selectedIndex = selectedIndex;
        this.estimateListener = estimateListener;
        // The whole list is refreshed, because both the contents and the selected row may have
        // changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        CrossSellItem item = items.get(position);
        boolean selected = position == selectedIndex;
        holder.priceView.setText(item.price);
        holder.priceView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // The ETA line is estimateText alone when there is no estimate time; otherwise the two are
        // joined with a space, so "Arrives in" and "4 min" give "Arrives in 4 min".
        holder.etaView.setText(TextUtils.isEmpty(item.estimateTime) ? item.estimateText
                : item.estimateText + " " + item.estimateTime);
        holder.subTextView.setText(item.subText);
        holder.itemView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView priceView;
        final TextView etaView;
        final TextView subTextView;

        /**
         * Rows are built in code in this order, ETA, price and sub text, so the visual order
         * follows the addView calls, not the order of the fields.
         */
        ItemHolder(LinearLayout row) {
            super(row);
            etaView = new TextView(context);
            priceView = new TextView(context);
            subTextView = new TextView(context);
            row.addView(etaView);
            row.addView(priceView);
            row.addView(subTextView);
            row.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that is no longer tied to a position reports NO_POSITION, and taps on such a
            // row are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && crossSellListener != null) {
                crossSellListener.onCrossSellSelected(position);
            }
        }
    }
}
