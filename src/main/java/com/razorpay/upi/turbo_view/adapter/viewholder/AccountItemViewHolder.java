/*
 * Wraps a TurboBankSelectionBindingBase in a RecyclerView.ViewHolder: the binding's root view
 * becomes the item view, and the binding stays public so adapters can reach its views.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.TurboBankSelectionBindingBase;

public final class AccountItemViewHolder extends RecyclerView.ViewHolder {
    public final TurboBankSelectionBindingBase binding;

    public AccountItemViewHolder(@NonNull TurboBankSelectionBindingBase binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
