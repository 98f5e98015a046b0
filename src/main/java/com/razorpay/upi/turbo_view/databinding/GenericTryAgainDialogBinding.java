/*
 * Declares the try-again dialog binding with its heading text and retry button, plus a factory
 * that inflates the dialog layout detached from any parent.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class GenericTryAgainDialogBinding extends ViewDataBinding {

    @NonNull
    public final com.razorpay.upi.turbo_view.custom.RZPLoadingButton btnTryAgain;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvHeading;

    public GenericTryAgainDialogBinding(Object _bindingComponent, View _root
         , com.razorpay.upi.turbo_view.custom.RZPLoadingButton btnTryAgain
         , androidx.appcompat.widget.AppCompatTextView tvHeading
        ) {
        super(_bindingComponent, _root, 0);
        this.btnTryAgain = btnTryAgain;
        this.tvHeading = tvHeading;
    }

    @NonNull
    public static GenericTryAgainDialogBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (GenericTryAgainDialogBinding) inflateInternal(inflater, R.layout.rzp_turbo_dialog_generic_try_again,
                null, false, component);
    }

}
