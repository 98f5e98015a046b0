package com.razorpay.upi.turbo_view;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;
import com.razorpay.upi.PopularBanks;

/**
 * Passes results through to the view model's PopularBanksCallback, casting successes to PopularBanks. Any other
 * result type throws ClassCastException here, before the handler sees it.
 */
public final class PopularBanksCallback implements Callback {

    public final Callback delegate;

    public PopularBanksCallback(com.razorpay.upi.turbo_view.viewmodel.PopularBanksCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFailure(@NonNull com.razorpay.upi.Error error) {
        Callback callback = this.delegate;
        callback.onFailure(error);
    }

    @Override
    public final void onSuccess(@NonNull Object result) {
        Callback callback = this.delegate;
        callback.onSuccess((PopularBanks) result);
    }
}
