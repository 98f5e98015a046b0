/*
 * Holds a ListItemBinding for a RecyclerView row, using its root as the item view and exposing the
 * binding to the adapter.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.ListItemBinding;

public final class VpaItemViewHolder extends RecyclerView.ViewHolder {
    public final ListItemBinding binding;

    public VpaItemViewHolder(@NonNull ListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
