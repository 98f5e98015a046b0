/*
 * Holds a PopularBankItemBinding for a RecyclerView row; the root view goes to the ViewHolder
 * base, and the public binding gives adapters direct access to the views.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.PopularBankItemBinding;

public final class PopularBankViewHolder extends RecyclerView.ViewHolder {
    public final PopularBankItemBinding binding;

    public PopularBankViewHolder(@NonNull PopularBankItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
