/*
 * Merges popular banks into a BankListViewModel's loaded full bank list, which it reaches through
 * the parent error callback. The success work runs on a new background thread and posts the
 * listener call back to the UI thread. On failure it falls back to the banks given at
 * construction.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;
import com.razorpay.upi.PopularBank;
import com.razorpay.upi.PopularBanks;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PopularBanksCallback implements Callback<PopularBanks> {
    public final BankListErrorCallback parent;
    public final List fallbackBanks;

    public PopularBanksCallback(BankListErrorCallback parent, ArrayList fallbackBanks) {
        this.parent = parent;
        this.fallbackBanks = fallbackBanks;
    }

    @Override
    public final void onSuccess(@NonNull PopularBanks banks) {
        new Thread(() -> {
            try {
                // Each popular bank is matched by IIN against the loaded bank ids, and only the
                // first match gets the display name and is added to popularBanks. allBanks and
                // popularBanks must already be non-null, or the exception is caught and logged
                // below.
                for (PopularBank bank : banks.getPopularBanks()) {
                    for (ModelBank modelBank : parent.viewModel.allBanks) {
                        if (bank.getIin().equals(modelBank.getId())) {
                            modelBank.setDisplayName(bank.getDisplay_name());
                            parent.viewModel.popularBanks.add(modelBank);
                            break;
                        }
                    }
                }
                // Lowercasing both names makes the sort case-insensitive, so "axis" sorts before
                // "Bank".
                Collections.sort(parent.viewModel.allBanks,
                        (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                parent.viewModel.isLoading.set(false);
                // The listener gets the full sorted allBanks, not popularBanks, on the UI thread.
                // isLoading is also cleared in finally, so it ends false even when an exception
                // skips this block.
                parent.viewModel.activity.runOnUiThread(() -> {
                    parent.viewModel.isLoading.set(false);
                    if (parent.viewModel.listener != null) {
                        parent.viewModel.listener.onBanksLoaded(parent.viewModel.allBanks);
                    }
                });
            } catch (Exception ex) {
                Log.e("ViewModelBankList", "onSuccess: Popular banks", ex);
            } finally {
                parent.viewModel.isLoading.set(false);
            }
        }).start();
    }

    @Override
    public final void onFailure(@NonNull com.razorpay.upi.Error error) {
        parent.viewModel.isLoading.set(false);
        if (parent.viewModel.listener != null) {
            // The list given at construction is passed on unchanged.
            parent.viewModel.listener.onBanksLoaded(fallbackBanks);
        } else if (parent.viewModel.activity != null) {
            UtilApp.showCustomSnackBarWithoutButton(parent.viewModel.activity.findViewById(R.id.rvBanks),
                    parent.viewModel.activity.getString(R.string.rzp_turbo_something_went_wrong));
        }
    }
}
