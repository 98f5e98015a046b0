/*
 * Loads the bank accounts of one Bank and hands them to a navigator. start calls getBankAccounts,
 * which raises dataLoading, asks the bank for its accounts with the activity, and in the success
 * callback keeps only the accounts that pass UtilApp's UPI filter. The kept accounts are wrapped
 * as ModelBankAccount and appended to the public bankAccounts list. On failure the error goes to
 * the navigator if there is one, else to a snackbar on the activity, else to the log.
 * onActivityDestroyed drops the activity and bank references.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import android.app.Activity;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import com.razorpay.upi.Bank;
import com.razorpay.upi.BankAccount;
import com.razorpay.upi.BankAccounts;
import com.razorpay.upi.Callback;
import com.razorpay.upi.turbo_view.NavigatorBankAccount;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.model.ModelBankAccount;

import java.util.ArrayList;

public class ViewModelBankAccounts extends BaseObservable  {
    public final ObservableBoolean dataLoading = new ObservableBoolean(false);
    private final ObservableBoolean mIsDataLoadingError = new ObservableBoolean(false);
    /**
     * Entries are appended on each successful load and this class never clears the list.
     */
    public ArrayList<ModelBankAccount> bankAccounts = new ArrayList<>();
    private NavigatorBankAccount bankAccountNavigator;
    private Activity activity;
    private Bank bank;

    public ViewModelBankAccounts(Activity activity, Bank bank, NavigatorBankAccount navigator) {
        this.activity = activity;
        this.bank = bank;
        this.bankAccountNavigator = navigator;
    }

    private void getBankAccounts(){
        dataLoading.set(true);
        bank.getBankAccounts(new Callback<BankAccounts>() {
            @Override
            public void onFailure(com.razorpay.upi.Error error) {
                dataLoading.set(false);
                mIsDataLoadingError.set(true);
                // Fallback order: navigator first, then a snackbar on the activity's clParent
                // view, and a debug log only when both are null.
                if (bankAccountNavigator != null) {
                    bankAccountNavigator.showError(error);
                } else if (activity != null) {
                    UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.clParent), activity.getString(R.string.rzp_turbo_something_went_wrong));
                }else{
                    Log.d("viewModelBankAccount", "onFailure: "+error.getErrorDescription());
                }
            }

            @Override
            public void onSuccess(BankAccounts result) {
                dataLoading.set(false);
                boolean isAnyUserVpaPresent = false;
                // isAnyUserVpaPresent is true only when the raw result held at least one account.
                if(result != null && result.getBankAccounts() != null && result.getBankAccounts().size() > 0){
                    isAnyUserVpaPresent = result.getBankAccounts().size() > 0 ;
                    // Filtering can drop accounts; only the accounts that remain are wrapped and
                    // added.
                    BankAccounts filteredBankAccounts = UtilApp.getFilteredUPIAccounts(activity, result);
                    for(int i = 0; i< filteredBankAccounts.getBankAccounts().size(); i++){
                        ModelBankAccount modelBankAccount = new ModelBankAccount((BankAccount) filteredBankAccounts.getBankAccounts().get(i));
                        bankAccounts.add(modelBankAccount);
                    }
                }

                // Example: 3 accounts returned and 0 left after filtering gives true for the
                // second argument; 0 returned gives false, because nothing was present to filter
                // out.
                boolean isVpaEmpty = bankAccounts.size() == 0;
                bankAccountNavigator.onBankAccountUpdate(bankAccounts, isAnyUserVpaPresent && isVpaEmpty);
            }
        }, activity);
    }

    public void onActivityDestroyed() {
        activity = null;
        bank = null;
    }

    public void start() {
        // The only way to start loading; nothing is fetched by the constructor.
        getBankAccounts();
    }
}
