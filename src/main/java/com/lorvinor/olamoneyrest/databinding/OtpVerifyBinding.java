/*
 * Declares the views of the OTP verification screen: toolbar, phone and subtitle text, the OTP
 * entry view, error and resend texts and the verify ProgressButton. It also holds a
 * TransactionOtpViewModel field for subclasses. Inflation always uses a null root and attachToRoot
 * false, so the caller decides where the view is placed. A subclass finds the views and passes
 * them to the protected constructor in its parameter order.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

public abstract class OtpVerifyBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatTextView resendText;

    @NonNull
    public final ConstraintLayout otpContainer;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final ProgressButton verifyButton;

    @NonNull
    public final AppCompatTextView errorText;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final CustomOtpTextView otpView;

    @NonNull
    public final TextView phoneText;

    /**
     * Assigned by the subclass's setViewModel; it may be null.
     */
    protected TransactionOtpViewModel viewModel;

    /**
     * Arguments must follow the order of the assignments below: resendText, subtitleText and
     * errorText share the type AppCompatTextView, so a swapped argument compiles but binds the
     * wrong view.
     */
    protected OtpVerifyBinding(Object _bindingComponent, View _root, int _localFieldCount, 
                               AppCompatTextView resendText, ConstraintLayout otpContainer, 
                               AppCompatTextView subtitleText, ProgressButton verifyButton, 
                               AppCompatTextView errorText, Toolbar toolbar, 
                               CustomOtpTextView otpView, TextView phoneText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.resendText = resendText;
        this.otpContainer = otpContainer;
        this.subtitleText = subtitleText;
        this.verifyButton = verifyButton;
        this.errorText = errorText;
        this.toolbar = toolbar;
        this.otpView = otpView;
        this.phoneText = phoneText;
    }

    /**
     * Delegates to the deprecated overload with the default binding component.
     */
    @NonNull
    public static OtpVerifyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static OtpVerifyBinding inflate(@NonNull LayoutInflater inflater, 
                                           @Nullable Object bindingComponent) {
        // Inflates LayoutIds.otp_verify detached from any parent.
        return ViewDataBinding.inflateInternal(inflater, LayoutIds.otp_verify, null, false, bindingComponent);
    }
}
