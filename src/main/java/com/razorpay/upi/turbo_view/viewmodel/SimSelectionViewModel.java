/*
 * Loads the device's SIM details through SIMDetailManager for SIM selection and exposes a loading
 * flag for binding.
 */
package com.razorpay.upi.turbo_view.viewmodel;

import android.app.Activity;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import com.razorpay.upi.Callback;
import com.razorpay.upi.Sims;
import com.razorpay.upi.simselection.SIMDetailManager;

public final class SimSelectionViewModel extends BaseObservable {
    public final ObservableBoolean isLoading = new ObservableBoolean(false);
    public final Activity activity;

    public SimSelectionViewModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs synchronously on the calling thread and reports only through onSuccess, so isLoading is
     * true only while the lookup and the callback run.
     */
    public final void loadSims(Callback<Sims> callback) {
        isLoading.set(true);
        callback.onSuccess(SIMDetailManager.INSTANCE.getSimCardDetails(activity));
        isLoading.set(false);
    }
}
