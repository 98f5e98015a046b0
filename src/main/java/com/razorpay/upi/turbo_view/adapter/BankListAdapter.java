/*
 * Shows a searchable list of banks. allBanks holds the full list and never changes, while
 * filteredBanks is what the rows read. Both start as the same list, and BankFilter, obtained
 * through getFilter, replaces filteredBanks after each query. Tapping a row reports its bank to
 * the listener with false as the second argument.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.BankListListener;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.adapter.viewholder.AccountItemViewHolder;
import com.razorpay.upi.turbo_view.databinding.TurboBankSelectionBindingBase;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.List;

public final class BankListAdapter extends RecyclerView.Adapter implements Filterable {

  public List<ModelBank> filteredBanks;
  public final List<ModelBank> allBanks;
  public LayoutInflater inflater;
  public BankListListener listener;

  public BankListAdapter(ArrayList<ModelBank> banks, BankListListener listener) {
    this.allBanks = banks;
    this.filteredBanks = banks;
    this.listener = listener;
  }

  @NonNull
  @Override
  public AccountItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (inflater == null) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    TurboBankSelectionBindingBase binding =
        DataBindingUtil.inflate(
            inflater,
            R.layout.rzp_turbo_bank_list_item,
            parent, false);
    return new AccountItemViewHolder(binding);
  }

  @Override
  public int getItemCount() {
    // The banks passed to the constructor may be null. In that case the list shows no rows instead
    // of throwing.
    if (filteredBanks != null) {
      return filteredBanks.size();
    } else {
      return 0;
    }
  }

  @Override
  public Filter getFilter() {
    // A new filter is returned on every call. Each one writes its results into this adapter's
    // filteredBanks.
    return new BankFilter(this);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
    // Every holder comes from onCreateViewHolder, so the cast to AccountItemViewHolder holds.
    onBindViewHolder((AccountItemViewHolder) holder, position);
  }

  @SuppressLint("RecyclerView")
  public void onBindViewHolder(@NonNull final AccountItemViewHolder holder, final int position) {
    ModelBank modelBank = filteredBanks.get(position);
    holder.binding.setBank(modelBank);
    ModelBank.loadImage(holder.binding.logoImage, filteredBanks.get(position).getImageUrl());
    // The bank is looked up in filteredBanks when the click happens, using the position from bind
    // time. A null listener turns the click into a no-op.
    holder.binding.container.setOnClickListener(
        view -> {
          if (listener != null) {
            listener.onBankSelected(filteredBanks.get(position), false);
          }
        });
  }

}
