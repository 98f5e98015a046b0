/*
 * Wraps the UPI SDK's deregistration, bank-list and popular-bank calls behind one process-wide
 * repository instance. getInstance refreshes the static SDK handle on every call and creates the
 * instance lazily with double-checked locking, and destroyInstance clears it. The deregistration
 * and bank-list callbacks check INSTANCE before forwarding. Once destroyInstance has run, their
 * late results are dropped instead of reaching a caller whose lifecycle has ended. SDK Bank
 * objects are converted into ModelBank items before the list is handed on.
 */
package com.razorpay.upi.turbo_view;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.annotation.Nullable;

import com.razorpay.upi.Bank;
import com.razorpay.upi.Banks;
import com.razorpay.upi.Callback;
import com.razorpay.upi.Empty;
import com.razorpay.upi.PopularBanks;
import com.razorpay.upi.RazorpayUpi;
import com.razorpay.upi.turbo_view.model.ModelBank;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository class for providing list of bank details.
 * Implemented as singleton.
 */
public class RepositoryBankList implements DataSourceBankList {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully published instance
     * written by another thread.
     */
    private static volatile RepositoryBankList INSTANCE = null;

    /**
     * Set by every getInstance call, so the methods use whichever SDK instance was fetched last.
     * The constructor is private, so any instance was reached through getInstance and this field
     * is already set when its methods run.
     */
    private static RazorpayUpi upi;

    @SuppressLint("RestrictedApi")
    private RepositoryBankList() {

    }

    /**
     * Clear instance once the life cycle is complete
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Gets singleton instance of RepositoryBankList
     *
     * @return single instance of RepositoryBankList
     */
    public static RepositoryBankList getInstance() {
        upi = RazorpayUpi.getInstance();
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from creating two instances.
        if (INSTANCE == null) {
            synchronized (RepositoryBankList.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RepositoryBankList();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Deregisters the user through the UPI SDK
     *
     * @param callback onDeregister for success and onError for failure
     */
    @Override
    public void deregister(Activity activity, Deregister callback) {
        upi.deregister(new Callback<Empty>() {
            @Override
            public void onFailure(@Nullable com.razorpay.upi.Error error) {
                // A null INSTANCE means destroyInstance ran while the request was in flight, so
                // the result is dropped.
                if (INSTANCE == null) return;
                callback.onError(error);
            }

            @Override
            public void onSuccess(Empty result) {
                if (INSTANCE == null) return;

                callback.onDeregister();
            }
        }, activity);

    }

    @Override
    public void getBankList(Activity activity,LoadBankListCallback callback) {

        upi.getBankList(new Callback<Banks>() {
            @Override
            public void onFailure(@Nullable com.razorpay.upi.Error error) {
                if (INSTANCE == null) return;
                // A null SDK error is replaced with a generic Error, so callback.onError never
                // receives null here.
                if (error == null)
                    callback.onError(new com.razorpay.upi.Error("Error", "Error"));
                else
                    callback.onError(error);
            }

            @Override
            public void onSuccess(Banks bankList) {
                if (INSTANCE == null) {
                    return;
                }

                ArrayList<ModelBank> modelBankList = new ArrayList<>();
                // Wraps each Bank in a ModelBank in the same order. An empty SDK list produces an
                // empty list for onBankListLoaded.
                for (int i = 0; i < bankList.getBanks().size(); i++) {
                    modelBankList.add(new ModelBank((Bank) bankList.getBanks().get(i)));
                }
                callback.onBankListLoaded(modelBankList);
            }
        }, activity);
    }

    /**
     * Passes the SDK result straight to the caller's callback. Unlike the other two calls, it has
     * no INSTANCE check, so results still arrive after destroyInstance.
     */
    public void getPopularBanksList(Activity activity, Callback<PopularBanks> callback){
        List<String> popularBankModelList = new ArrayList<>();

        upi.getPopularBanks(activity,new Callback<PopularBanks>() {
            @Override
            public void onFailure(@Nullable com.razorpay.upi.Error error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(PopularBanks result) {
                callback.onSuccess(result);
            }
        });
    }

}
