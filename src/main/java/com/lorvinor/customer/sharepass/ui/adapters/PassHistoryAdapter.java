/*
 * Feeds a RecyclerView with past-pass cards. setItems replaces the backing list for a first page
 * and redraws everything, while appendItems adds a later page at the end and announces only the
 * inserted range. Each row wraps its item view in a PassHistoryHolder that fills the texts.
 * Tapping a bound row starts SharePassHistoryDetailsActivity with that row's pass and card view,
 * through the activity given at construction.
 */
package com.lorvinor.customer.sharepass.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.ui.activities.SharePassHistoryDetailsActivity;
import com.lorvinor.customer.share.models.PassHistoryDetails;
import com.lorvinor.customer.sharepass.ui.holders.history.PassHistoryHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's past share passes, a card each (PassHistoryHolder), page after page; a tap opens the
 * pass's details.
 */
public class PassHistoryAdapter extends RecyclerView.Adapter<PassHistoryAdapter.ItemHolder> {

    private final Activity activity;
    /**
     * The adapter owns this list: addAll copies the callers' elements in, so later changes to
     * their lists don't reach the rows.
     */
    private final List<PassHistoryDetails> items = new ArrayList<>();

    public PassHistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The first page: replaces the list. */
    public void setItems(List<PassHistoryDetails> passes) {
        // A null first page leaves the list empty, and the full redraw clears any rows left from
        // before.
        items.clear();
        if (passes != null) {
            items.addAll(passes);
        }
        notifyDataSetChanged();
    }

    /** A later page: added at the end. */
    public void appendItems(List<PassHistoryDetails> passes) {
        if (passes == null || passes.isEmpty()) {
            return;
        }
        // start is the old size: with 20 items and a page of 10, rows 20 to 29 are announced. A
        // null or empty page returns early, so no zero-length insert is announced.
        int start = items.size();
        items.addAll(passes);
        notifyItemRangeInserted(start, passes.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_pass_history, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The pass is captured per bind, so the listener opens the pass this row shows; rebinding
        // a recycled row replaces the listener.
        final PassHistoryDetails pass = items.get(position);
        holder.passHolder.bind(pass);
        holder.itemView.setOnClickListener(v -> SharePassHistoryDetailsActivity.start(activity, pass, holder.passHolder.passView));
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final PassHistoryHolder passHolder;

        ItemHolder(View itemView) {
            super(itemView);
            // The holder gets the whole item view, so its passView is the row itself.
            passHolder = new PassHistoryHolder(itemView);
        }
    }
}
