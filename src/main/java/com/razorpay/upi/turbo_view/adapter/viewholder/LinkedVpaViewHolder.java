/*
 * Holds a LinkedVpaItemBinding for a RecyclerView row, handing its root to the ViewHolder base and
 * exposing the binding so an adapter can fill its views.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.LinkedVpaItemBinding;

public final class LinkedVpaViewHolder extends RecyclerView.ViewHolder {
    public final LinkedVpaItemBinding binding;

    public LinkedVpaViewHolder(@NonNull LinkedVpaItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
