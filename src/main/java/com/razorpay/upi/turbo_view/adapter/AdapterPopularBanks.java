/*
 * RecyclerView adapter for popular banks, each shown with its display name and image. A tap sends
 * that bank to NavigatorBankList with true as the second argument, where AdapterBankList passes
 * false to the same callback.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.NavigatorBankList;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.adapter.viewholder.ViewHolderPopularBanksItem;
import com.razorpay.upi.turbo_view.databinding.RzpTurboPopularBanksItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.List;

public class AdapterPopularBanks extends RecyclerView.Adapter<ViewHolderPopularBanksItem> {

    private Context context;
    private List<ModelBank> banks;
    private NavigatorBankList navigatorBankList;
    private LayoutInflater layoutInflater;

    public AdapterPopularBanks(Context context, List<ModelBank> banks, NavigatorBankList navigatorBankList) {
        this.context = context;
        this.banks = banks;
        this.navigatorBankList = navigatorBankList;
    }

    @Override
    public int getItemCount() {
        // The constructor's list is used as given, with no filtering.
        return banks.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderPopularBanksItem viewHolderPopularBanksItem, int position) {

        // Captured per bind, so the click lambda below reports the bank shown in this row at bind
        // time.
        ModelBank bank = banks.get(position);

        viewHolderPopularBanksItem.binding.tvPopularBank.setText(bank.getDisplayName());
        ModelBank.loadImage(viewHolderPopularBanksItem.binding.ivPopularBank,bank.getImageUrl());

        viewHolderPopularBanksItem.binding.getRoot().setOnClickListener(view -> {
            navigatorBankList.onBankItemClicked(bank,true);
        });
    }

    @NonNull
    @Override
    public ViewHolderPopularBanksItem onCreateViewHolder(ViewGroup parent, int viewType) {

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // attachToParent is false because RecyclerView attaches the row view itself.
        RzpTurboPopularBanksItemBinding popularBanksItemBinding = DataBindingUtil.inflate(layoutInflater, R.layout.rzp_turbo_popular_banks_item, parent, false);
        return new ViewHolderPopularBanksItem(popularBanksItemBinding);
    }

}
