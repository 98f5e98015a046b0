/*
 * Holds the data binding for one linked VPA row, with its root as the RecyclerView item view.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.RzpTurboLinkedVpaItemBinding;

public class ViewHolderLinkedVpa extends RecyclerView.ViewHolder {

    public RzpTurboLinkedVpaItemBinding binding;

    public ViewHolderLinkedVpa(RzpTurboLinkedVpaItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
