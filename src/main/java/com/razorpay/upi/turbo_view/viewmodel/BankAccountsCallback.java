/*
 * Completion handler for a bank-account fetch that writes its result into an
 * AccountFetchViewModel. Both paths clear the loading flag first. Failure sets the error flag and
 * reports to the listener, else a snackbar, else the log. Success filters the accounts through
 * UtilApp, appends them to the view model's list and hands that list to the listener.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.razorpay.upi.BankAccount;
import com.razorpay.upi.BankAccounts;
import com.razorpay.upi.Callback;
import com.razorpay.upi.turbo_view.AccountFetchingAndSelectionDialogView;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;

/**
 * Receives the bank accounts from the SDK and forwards them to the view model's listener,
 * or shows the failure on the activity when no listener is set.
 */
public final class BankAccountsCallback implements Callback<BankAccounts> {
    public final AccountFetchViewModel viewModel;

    public BankAccountsCallback(AccountFetchViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onFailure(@NonNull com.razorpay.upi.Error error) {
        viewModel.isLoading.set(false);
        viewModel.hasError.set(true);
        // The listener field is declared as BankErrorListener but is cast here, so it must be an
        // AccountSelectionCallback.
        if (viewModel.listener != null) {
            ((AccountFetchingAndSelectionDialogView.AccountSelectionCallback) viewModel.listener).onError(error);
        } else if (viewModel.activity != null) {
            UtilApp.showCustomSnackBarWithoutButton(viewModel.activity.findViewById(R.id.clParent),
                    viewModel.activity.getString(R.string.rzp_turbo_something_went_wrong));
        } else {
            Log.d("viewModelBankAccount", "onFailure: " + error.getErrorDescription());
        }
    }

    @Override
    public final void onSuccess(@NonNull BankAccounts accounts) {
        viewModel.isLoading.set(false);
        // Records whether the SDK returned anything before filtering. If three accounts come back
        // and none pass the UPI filter, showAddAccount is true; if none come back, it is false.
        boolean atLeastOneAccount = false;

        if (accounts != null && accounts.getBankAccounts() != null && accounts.getBankAccounts().size() > 0) {
            atLeastOneAccount = accounts.getBankAccounts().size() > 0;

            BankAccounts upiAccounts = UtilApp.getFilteredUPIAccounts(viewModel.activity, accounts);

            for (int i = 0; i < upiAccounts.getBankAccounts().size(); i++) {
                ModelBankAccount account = new ModelBankAccount((BankAccount) upiAccounts.getBankAccounts().get(i));
                // Appends without clearing, so entries from an earlier call stay in the list and
                // count toward showAddAccount.
                viewModel.bankAccounts.add(account);
            }
        }

        boolean showAddAccount = viewModel.bankAccounts.size() == 0 && atLeastOneAccount;
        if (viewModel.listener != null) {
            ((AccountFetchingAndSelectionDialogView.AccountSelectionCallback) viewModel.listener)
                    .onAccountsLoaded(viewModel.bankAccounts, showAddAccount);
        }
    }
}
