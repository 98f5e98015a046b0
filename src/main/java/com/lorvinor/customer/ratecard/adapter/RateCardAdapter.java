package com.lorvinor.customer.ratecard.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.lorvinor.customer.confirmation.model.FareBreakupItem;

import java.util.List;

/**
 * The rows of the fare breakup dialog. A row that carries an action (a nested rate card or a link)
 * is tappable and tells the listener its position.
 */
public class RateCardAdapter extends FareBreakupAdapter {

    /**
     * Told the position of a tapped row that carries an action.
     */
    public interface RateCardListener {
        void onActionClicked(int position);
    }

    private final RateCardListener listener;

    public RateCardAdapter(List<FareBreakupItem> items, RateCardListener listener) {
        super(null, items);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        FareBreakupItem item = items.get(position);
        if (item.mActionInfo != null && item.mActionInfo.action != null && listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked(position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }
}
