/*
 * Wraps a TurboBankWarningBindingBase in a RecyclerView.ViewHolder: the binding's root becomes the
 * item view, and the binding stays public so adapters can reach its views.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.TurboBankWarningBindingBase;

public final class BankItemViewHolder extends RecyclerView.ViewHolder {
    public final TurboBankWarningBindingBase binding;

    public BankItemViewHolder(@NonNull TurboBankWarningBindingBase binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
