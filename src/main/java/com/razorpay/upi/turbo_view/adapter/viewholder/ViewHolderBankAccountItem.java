/*
 * Holds the data binding for one bank account row and passes its root view to RecyclerView as the
 * item view.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.RzpTurboBankAccountItemBinding;

public class ViewHolderBankAccountItem extends RecyclerView.ViewHolder {

    public RzpTurboBankAccountItemBinding binding;

    public ViewHolderBankAccountItem(RzpTurboBankAccountItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

}
