/*
 * Keeps the data binding for one bank list row. bind hands a ModelBank to the layout's bank
 * variable.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.RzpTurboBankListItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;

public class ViewHolderBankListItem extends RecyclerView.ViewHolder {

    public RzpTurboBankListItemBinding binding;

    public ViewHolderBankListItem(RzpTurboBankListItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * Only sets the variable; the layout's expressions decide what is shown from it.
     */
    public void bind(ModelBank bankModel) {
        binding.setBank(bankModel);
    }
}
