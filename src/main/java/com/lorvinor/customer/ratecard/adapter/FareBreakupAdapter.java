/*
 * Binds a list of FareBreakupItem rows for a RecyclerView. onCreateViewHolder inflates a row,
 * RowHolder looks up its three text views once, and onBindViewHolder fills them per position.
 * Holders are recycled, so binding overwrites what a previous row left behind, and the holder
 * keeps the layout's default colours so they can be put back.
 */
package com.lorvinor.customer.ratecard.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.confirmation.model.FareBreakupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a rate card: each row's label, sub text and amount, bold when its style is "bold"
 * and red when it is marked so. An invalid row (no label, no amount) is shown as a blank gap.
 */
public class FareBreakupAdapter extends RecyclerView.Adapter<FareBreakupAdapter.RowHolder> {

    protected final Context context;
    protected final List<FareBreakupItem> items;

    public FareBreakupAdapter(Context context, List<FareBreakupItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount answers 0 instead of throwing.
        this.items = items != null ? items : new ArrayList<FareBreakupItem>();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fare_breakup_list_item_new, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        FareBreakupItem item = items.get(position);
        // Clearing both texts matters on a recycled holder: without it, an invalid row would still
        // show the previous row's label and amount.
        if (!item.isValid()) {
            holder.labelView.setText(null);
            holder.amountView.setText(null);
            holder.subTextView.setVisibility(View.GONE);
            return;
        }
        holder.labelView.setText(item.mDisplayName);
        holder.amountView.setText(item.mAmount);
        if (TextUtils.isEmpty(item.mSubText)) {
            holder.subTextView.setVisibility(View.GONE);
        } else {
            holder.subTextView.setVisibility(View.VISIBLE);
            holder.subTextView.setText(item.mSubText);
        }
        // Calling equalsIgnoreCase on the literal tolerates a null style. "BOLD" or "bold" gives
        // bold; null or any other value gives normal.
        int style = "bold".equalsIgnoreCase(item.mStyle) ? Typeface.BOLD : Typeface.NORMAL;
        holder.labelView.setTypeface(null, style);
        holder.amountView.setTypeface(null, style);
        if (item.mIsRed) {
            holder.labelView.setTextColor(Color.RED);
            holder.amountView.setTextColor(Color.RED);
        } else {
            // Restores the colours captured when the holder was made. Without this, a holder that
            // once showed a red row would keep showing red.
            holder.labelView.setTextColor(holder.defaultLabelColors);
            holder.amountView.setTextColor(holder.defaultAmountColors);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final TextView amountView;
        final TextView subTextView;
        final ColorStateList defaultLabelColors;
        final ColorStateList defaultAmountColors;

        RowHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.header_text);
            amountView = view.findViewById(R.id.header_amount);
            subTextView = view.findViewById(R.id.header_sub_text);
            // Read before any bind changes them, so these are the colours the layout itself
            // defines.
            defaultLabelColors = labelView.getTextColors();
            defaultAmountColors = amountView.getTextColors();
        }
    }
}
