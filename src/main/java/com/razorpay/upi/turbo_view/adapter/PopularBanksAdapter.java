/*
 * Shows a fixed list of popular banks, each with its display name and logo. Tapping an item
 * reports the bank through listener.onBankSelected with true as the second argument. The
 * hideBackground flag, fixed at construction, decides whether each item's rlBankItem background is
 * removed.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.BankListListener;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.adapter.viewholder.PopularBankViewHolder;
import com.razorpay.upi.turbo_view.databinding.PopularBankItemBinding;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.List;

public final class PopularBanksAdapter extends RecyclerView.Adapter {

  public final List<ModelBank> banks;
  public final Boolean hideBackground;
  public final BankListListener listener;
  public LayoutInflater inflater;

  public PopularBanksAdapter(
      @NonNull ArrayList<ModelBank> banks,
      Boolean hideBackground,
      BankListListener listener) {
    this.banks = banks;
    this.hideBackground = hideBackground;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // The list is stored as given and never null-checked, so a null list throws on the first size
    // query.
    return banks.size();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    PopularBankItemBinding binding =
        DataBindingUtil.inflate(
            inflater,
            R.layout.rzp_turbo_popular_banks_item,
            parent,
            false);
    return new PopularBankViewHolder(binding);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // Holders come only from onCreateViewHolder, so the cast to PopularBankViewHolder holds.
    onBindViewHolder((PopularBankViewHolder) holder, position);
  }

  public void onBindViewHolder(@NonNull final PopularBankViewHolder holder, final int position) {
    ModelBank bank = banks.get(position);
    holder.binding.tvPopularBank.setText(bank.getDisplayName());
    ModelBank.loadImage(holder.binding.ivPopularBank, bank.getImageUrl());
    // The listener is not null-checked, so a null listener throws when an item is tapped.
    holder.binding.getRoot().setOnClickListener(view -> listener.onBankSelected(bank, true));
    // The flag is the same for every row, so no branch restores the background. A null Boolean
    // throws NullPointerException when unboxed here.
    if (hideBackground) {
      holder.binding.rlBankItem.setBackground(null);
    }
  }
}
