/*
 * Error sink for the bank list fetch. It clears loading, sets the error flag, then passes the
 * error to the view model's listener or, with no listener, shows a generic snackbar on the bank
 * list view.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import com.razorpay.upi.turbo_view.BankSelectionContract;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;

public final class BankListErrorCallback implements BankSelectionContract {
    public final BankListViewModel viewModel;

    public BankListErrorCallback(BankListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public final void onError(com.razorpay.upi.Error error) {
        viewModel.isLoading.set(false);
        viewModel.hasError.set(true);
        // If both listener and activity are null, nothing is shown or logged.
        if (viewModel.listener != null) {
            viewModel.listener.onError(error);
        } else if (viewModel.activity != null) {
            UtilApp.showCustomSnackBarWithoutButton(viewModel.activity.findViewById(R.id.rvBanks),
                    viewModel.activity.getString(R.string.rzp_turbo_something_went_wrong));
        }
    }
}
