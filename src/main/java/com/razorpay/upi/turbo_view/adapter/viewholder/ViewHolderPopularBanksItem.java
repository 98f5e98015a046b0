/*
 * Holds the data binding for one popular bank item, with its root as the RecyclerView item view.
 */
package com.razorpay.upi.turbo_view.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.databinding.RzpTurboPopularBanksItemBinding;

public class ViewHolderPopularBanksItem extends RecyclerView.ViewHolder {

    public RzpTurboPopularBanksItemBinding binding;

    public ViewHolderPopularBanksItem(RzpTurboPopularBanksItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

}
