/*
 * Handles the prefetched top-bank list. On a background thread it converts each PrefetchBank into
 * a ModelBank and sorts the result, then posts the list to the view model's listener on the UI
 * thread.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;
import com.razorpay.upi.PrefetchBank;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PrefetchBanksCallback implements Callback<List<PrefetchBank>> {
    public final BankListViewModel viewModel;

    public PrefetchBanksCallback(BankListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onSuccess(List<PrefetchBank> banks) {
        new Thread(() -> {
            try {
                ArrayList<ModelBank> modelBanks = new ArrayList<>();
                for (int i = 0; i < banks.size(); i++) {
                    modelBanks.add(new ModelBank(banks.get(i)));
                }
                // Sorts by ascending priority, so priorities 3, 1, 2 come out as 1, 2, 3. Any
                // conversion or sort error is caught and logged, and the listener is then not
                // called.
                Collections.sort(modelBanks, Comparator.comparingInt(ModelBank::getPriority));
                viewModel.activity.runOnUiThread(() -> {
                    if (viewModel.listener != null) {
                        viewModel.listener.onBanksLoaded(modelBanks);
                    }
                });
            } catch (Exception ex) {
                Log.e("ViewModelBankList", "onSuccess: Prefetch Top banks", ex);
            } finally {
                // Runs on the background thread whether or not the conversion succeeded.
                viewModel.isLoading.set(false);
            }
        }).start();
    }

    @Override
    public final void onFailure(@NonNull com.razorpay.upi.Error error) {
        // On failure only a snackbar appears on the top-banks view; the listener is not notified
        // and isLoading is left unchanged.
        if (viewModel.activity != null) {
            UtilApp.showCustomSnackBarWithoutButton(viewModel.activity.findViewById(R.id.rvPrefetchTopBanks),
                    viewModel.activity.getString(R.string.rzp_turbo_something_went_wrong));
        }
    }
}
