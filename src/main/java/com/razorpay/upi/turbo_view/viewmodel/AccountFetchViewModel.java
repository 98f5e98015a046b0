package com.razorpay.upi.turbo_view.viewmodel;

import android.app.Activity;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import com.razorpay.upi.Bank;
import com.razorpay.upi.turbo_view.BankErrorListener;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;

import java.util.ArrayList;

/**
 * This class is {@link BaseObservable} or a ViewModel for databinding. It holds the loading and
 * error state and the bank accounts fetched for the selected bank.
 */
public final class AccountFetchViewModel extends BaseObservable {
    public final Bank bank;
    public final Activity activity;
    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public final ObservableBoolean hasError = new ObservableBoolean(false);
    public final ArrayList<ModelBankAccount> bankAccounts = new ArrayList<>();
    public final BankErrorListener listener;


    /**
     * listener and activity may be null; BankAccountsCallback.onFailure checks both before use.
     * bankAccounts starts empty, and BankAccountsCallback appends to it.
     */
    public AccountFetchViewModel(Activity activity, Bank bank, BankErrorListener listener) {
        this.activity = activity;
        this.bank = bank;
        this.listener = listener;
    }

}
