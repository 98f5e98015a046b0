/*
 * Filters the banks of a BankListAdapter by case-insensitive name prefix, for example "ax" keeps
 * "Axis Bank". An empty query returns adapter.allBanks itself rather than a copy. publishResults
 * swaps the adapter's filteredBanks, calls listener.onLoadStart and then redraws the list.
 */
package com.razorpay.upi.turbo_view.adapter;

import android.widget.Filter;

import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;

public final class BankFilter extends Filter {

  public final BankListAdapter adapter;

  public BankFilter(BankListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public FilterResults performFiltering(CharSequence charSequence) {
    // A null query would throw here, because toString is called without a check.
    String string = charSequence.toString();
    FilterResults filterResults = new FilterResults();
    if (string.isEmpty()) {
      filterResults.values = adapter.allBanks;
    } else {
      ArrayList<ModelBank> list = new ArrayList<>();
      for (ModelBank bank : adapter.allBanks) {
        if (bank.getName().toLowerCase().startsWith(string.toLowerCase())) {
          list.add(bank);
        }
      }

      filterResults.values = list;
    }

    return filterResults;
  }

  @Override
  public void publishResults(CharSequence charSequence, FilterResults filterResults) {
    adapter.filteredBanks = (ArrayList) filterResults.values;
    adapter.listener.onLoadStart();
    adapter.notifyDataSetChanged();
  }
}
