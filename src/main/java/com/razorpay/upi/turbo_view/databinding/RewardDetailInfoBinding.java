/*
 * Declares the reward-detail dialog binding and a factory that inflates the reward-detail layout.
 * The binding exposes the included branding binding, close icon, okay button, content container
 * and terms text views. Passing 1 up reserves the one observed local field that the concrete class
 * uses for the branding binding.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class RewardDetailInfoBinding extends ViewDataBinding {

    @NonNull
    public final com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding includedBranding;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivClose;
    @NonNull
    public final com.razorpay.upi.turbo_view.custom.RZPLoadingButton btnOkay;
    @NonNull
    public final androidx.appcompat.widget.LinearLayoutCompat llContent;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTermsAndCondition;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTermsAndConditionDetails;

    public RewardDetailInfoBinding(Object _bindingComponent, View _root
         , com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding includedBranding
         , androidx.appcompat.widget.AppCompatImageView ivClose
         , com.razorpay.upi.turbo_view.custom.RZPLoadingButton btnOkay
         , androidx.appcompat.widget.LinearLayoutCompat llContent
         , androidx.appcompat.widget.AppCompatTextView tvTermsAndCondition
         , androidx.appcompat.widget.AppCompatTextView tvTermsAndConditionDetails
        ) {
        super(_bindingComponent, _root, 1);
        this.includedBranding = includedBranding;
        this.ivClose = ivClose;
        this.btnOkay = btnOkay;
        this.llContent = llContent;
        this.tvTermsAndCondition = tvTermsAndCondition;
        this.tvTermsAndConditionDetails = tvTermsAndConditionDetails;
    }

    @NonNull
    public static RewardDetailInfoBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return (RewardDetailInfoBinding) inflateInternal(inflater, R.layout.rzp_turbo_reward_detail_info, null,
                false, component);
    }

}
