/*
 * Holds the data binding for each row that AdapterUpiAccount builds, and exposes the views through
 * its public binding field.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.RzpTurboVpaItemBinding;

public class ViewHolderVpaItem extends RecyclerView.ViewHolder {

    public RzpTurboVpaItemBinding binding;

    public ViewHolderVpaItem(RzpTurboVpaItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;

    }
}
