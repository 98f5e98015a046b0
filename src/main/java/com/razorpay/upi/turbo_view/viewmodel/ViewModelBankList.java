/*
 * Loads the full bank list through RepositoryBankList, then the popular-banks list. On a worker
 * thread it picks the popular entries out of the full list and sorts the full list by name. It
 * then posts the full list to the navigator on the UI thread. Fields shared by these callbacks are
 * bankList, popularBanks and the dataLoading flag, which is cleared on every exit path, including
 * from the worker thread. setNavigator must be called before results arrive for them to reach the
 * screen. onActivityDestroyed clears the navigator and activity and calls
 * RepositoryBankList.destroyInstance.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import android.app.Activity;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import com.razorpay.upi.Callback;
import com.razorpay.upi.PopularBank;
import com.razorpay.upi.PopularBanks;
import com.razorpay.upi.turbo_view.DataSourceBankList;
import com.razorpay.upi.turbo_view.NavigatorBankList;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.RepositoryBankList;
import com.razorpay.upi.turbo_view.UtilApp;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewModelBankList extends BaseObservable  {
    /**
     * Holds the entries of bankList whose id equals a popular bank's IIN, in the order the popular
     * list gives them; it is replaced with a new list on each successful load.
     */
    public ArrayList<ModelBank> popularBanks;
    public final ObservableBoolean dataLoading = new ObservableBoolean(false);
    private final ObservableBoolean mIsDataLoadingError = new ObservableBoolean(false);
    /**
     * The same list object the repository returned; it is sorted in place.
     */
    private List<ModelBank> bankList;
    private NavigatorBankList bankListNavigator;
    private Activity activity;
    private final RepositoryBankList bankListRepository;

    public ViewModelBankList(RepositoryBankList bankListRepository, Activity activity) {
        this.activity = activity;
        this.bankListRepository = bankListRepository;
    }

    private void loadBankList() {
        dataLoading.set(true);
        bankListRepository.getBankList(activity, new DataSourceBankList.LoadBankListCallback() {
            @Override
            public void onBankListLoaded(List<ModelBank> banks) {
                // An empty list is handled like a load error.
                if (banks.size() > 0) {
                    bankList = banks;
                    popularBanks = new ArrayList<>();

                    bankListRepository.getPopularBanksList(activity, new Callback<PopularBanks>() {
                        @Override
                        public void onFailure(com.razorpay.upi.Error error) {
                            dataLoading.set(false);
                            if (bankListNavigator != null) {
                                bankListNavigator.onBankListUpdate(banks);
                            } else if (activity != null) {
                                UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.rvBanks), activity.getString(R.string.rzp_turbo_something_went_wrong));
                            }
                        }

                        @Override
                        public void onSuccess(PopularBanks result) {
                            // Match popular banks against the full list off the main thread
                            new Thread(() -> {
                                try {
                                    // For each popular bank, the first bank whose id matches is
                                    // taken and the inner loop stops. Example: popular IINs [A, B]
                                    // and banks [X with id B, Y with id A] give popularBanks [Y,
                                    // X].
                                    for (PopularBank popularBank : result.getPopularBanks()
                                    ) {
                                        for (ModelBank bank : bankList
                                        ) {
                                            if (popularBank.getIin().equals(bank.getId())) {
                                                // This changes the shared ModelBank object, so the
                                                // same entry in bankList shows the new display name
                                                // too.
                                                bank.setDisplayName(popularBank.getDisplay_name());
                                                popularBanks.add(bank);
                                                break;
                                            }
                                        }
                                    }
                                    // Sorts case-insensitively by lowercasing both names.
                                    // popularBanks keeps its own order because it is a separate
                                    // list of the same objects.
                                    Collections.sort(bankList, (s1, s2) -> s1.getName().toLowerCase().compareTo(s2.getName().toLowerCase()));
                                    dataLoading.set(false);
                                    // The navigator is called on the UI thread because this code
                                    // runs on the worker thread.
                                    activity.runOnUiThread(() -> {
                                        dataLoading.set(false);
                                        if (bankListNavigator != null) {
                                            bankListNavigator.onBankListUpdate(bankList);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any exception in matching or sorting is only logged, so the
                                    // navigator gets no update on that path.
                                    Log.e("ViewModelBankList","onSuccess: Popular banks", e);
                                }finally {
                                    // Runs whether the block succeeds or throws, so the loading
                                    // flag is always cleared.
                                    dataLoading.set(false);
                                }
                            }).start();
                        }
                    });
                } else {
                    // Empty-list path: clears loading, sets the error flag and reports through the
                    // navigator or a snackbar.
                    dataLoading.set(false);
                    mIsDataLoadingError.set(true);
                    if (bankListNavigator != null) {
                        // The navigator receives an Error built from two empty strings, since this
                        // path has no upstream error to pass on.
                        bankListNavigator.showError(new com.razorpay.upi.Error("", ""));
                    } else if (activity != null) {
                        UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.rvBanks), activity.getString(R.string.rzp_turbo_something_went_wrong));
                    }
                }
            }

            @Override
            public void onError(com.razorpay.upi.Error error) {
                // Repository failure uses the same navigator-then-snackbar fallback as the
                // empty-list path, passing the repository's error along.
                dataLoading.set(false);
                mIsDataLoadingError.set(true);
                if (bankListNavigator != null) {
                    bankListNavigator.showError(error);
                } else if (activity != null) {
                    UtilApp.showCustomSnackBarWithoutButton(activity.findViewById(R.id.rvBanks), activity.getString(R.string.rzp_turbo_something_went_wrong));
                }
            }
        });
    }

    public void onActivityDestroyed() {
        // With the navigator cleared, callbacks that finish later skip the navigator branches.
        bankListNavigator = null;
        activity = null;
        RepositoryBankList.destroyInstance();
    }

    public void setNavigator(NavigatorBankList navigator) {
        // Must be set before a load completes; without a navigator, successful results are not
        // delivered anywhere.
        this.bankListNavigator = navigator;
    }

    public void start() {
        // The only entry point for loading; the constructor fetches nothing.
        loadBankList();
    }
}
