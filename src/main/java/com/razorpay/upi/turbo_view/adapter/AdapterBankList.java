/*
 * RecyclerView adapter listing banks, with a prefix search. It keeps the full list and the
 * currently shown list, and both start as the same list. getFilter's background pass matches bank
 * names by case-insensitive prefix. Its publish step swaps in the shown list and redraws
 * everything. Taps report the shown bank to the NavigatorBankList until onDestroy clears the
 * listener.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.NavigatorBankList;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.adapter.viewholder.ViewHolderBankListItem;
import com.razorpay.upi.turbo_view.databinding.RzpTurboBankListItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.List;

public class AdapterBankList extends RecyclerView.Adapter<ViewHolderBankListItem> implements Filterable {
    private Context context;
    private NavigatorBankList listener;
    private LayoutInflater layoutInflater;
    private List<ModelBank> bankList;
    /**
     * The list rows are drawn from; it changes only when a filter result is published.
     */
    private List<ModelBank> bankFilterList;

    public AdapterBankList(Context context, List<ModelBank> bankList, NavigatorBankList listener) {
        this.context = context;
        this.bankList = bankList;
        this.bankFilterList = bankList;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Example: the query "ax" keeps "Axis Bank" but not "Bank of Axis". An empty query
                // restores the full list object itself, not a copy.
                String charString = charSequence.toString();
                List<ModelBank> resultList;
                if (charString.isEmpty()) {
                    resultList = bankList;
                } else {
                    List<ModelBank> filteredList = new ArrayList<>();
                    for (ModelBank bank : bankList) {
                        if (bank.getName().toLowerCase().startsWith(charString.toLowerCase())) {
                            filteredList.add(bank);
                        }
                    }
                    resultList = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs an ArrayList. Filtered results always are one, but an empty query
                // returns bankList, so the constructor's list must also be an ArrayList or this
                // throws ClassCastException.
                bankFilterList = (ArrayList<ModelBank>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing when the shown list is null.
        return bankFilterList != null ? bankFilterList.size() : 0;
    }

    /**
     * Later taps are ignored, because the click handler checks listener for null.
     */
    public void onDestroy() {
        listener = null;
    }

    @Override
    public void onBindViewHolder(ViewHolderBankListItem bankListViewHolder, @SuppressLint("RecyclerView") int position) {
        bankListViewHolder.bind(bankFilterList.get(position));

        ModelBank.loadImage(bankListViewHolder.binding.bankImage,bankFilterList.get(position).getImageUrl());

        // Looks the bank up by the bind-time position when tapped. false marks a tap from the full
        // list, while AdapterPopularBanks passes true to the same callback.
        bankListViewHolder.binding.bankItem.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBankItemClicked(bankFilterList.get(position),false);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolderBankListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        RzpTurboBankListItemBinding bankListItemBinding = DataBindingUtil.inflate(layoutInflater, R.layout.rzp_turbo_bank_list_item, parent, false);

        ViewHolderBankListItem bankListViewHolder = new ViewHolderBankListItem(bankListItemBinding);

        return bankListViewHolder;
    }
}
