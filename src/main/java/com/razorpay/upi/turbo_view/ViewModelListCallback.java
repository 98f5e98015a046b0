/*
 * Forwards bank prefetch results to a PrefetchBanksCallback, casting a success result to List. Any
 * other non-null result type throws ClassCastException here, before the delegate sees it.
 */
package com.razorpay.upi.turbo_view;

import androidx.annotation.NonNull;

import com.razorpay.upi.Callback;

import java.util.List;

public final class ViewModelListCallback implements Callback {

    public final Callback delegate;

    public ViewModelListCallback(com.razorpay.upi.turbo_view.viewmodel.PrefetchBanksCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFailure(@NonNull com.razorpay.upi.Error error) {
        Callback callback = this.delegate;
        callback.onFailure(error);
    }

    @Override
    public final void onSuccess(Object result) {
        Callback callback = this.delegate;
        callback.onSuccess((List) result);
    }
}
