/*
 * Abstract data binding for one linked VPA row. It exposes the content and primary-selection
 * containers, the bank logo, a check icon, and text views for the bank name, account number and
 * set-as-primary label. A static inflate helper builds it from the linked VPA item layout.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class LinkedVpaItemBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clContent;
    @NonNull
    public final ConstraintLayout clPrimary;
    @NonNull
    public final AppCompatImageView ivCheck;
    @NonNull
    public final AppCompatImageView ivLogo;
    @NonNull
    public final AppCompatTextView tvAccNumber;
    @NonNull
    public final AppCompatTextView tvBankName;
    @NonNull
    public final AppCompatTextView tvSetAsPrimary;

    public LinkedVpaItemBinding(
            Object bindingComponent, View root, ConstraintLayout clContent,
            ConstraintLayout clPrimary, AppCompatImageView ivCheck,
            AppCompatImageView ivLogo, AppCompatTextView tvAccNumber,
            AppCompatTextView tvBankName, AppCompatTextView tvSetAsPrimary) {
        // Zero local field slots, since the row binds no observable data.
        super(bindingComponent, root, 0);
        this.clContent = clContent;
        this.clPrimary = clPrimary;
        this.ivCheck = ivCheck;
        this.ivLogo = ivLogo;
        this.tvAccNumber = tvAccNumber;
        this.tvBankName = tvBankName;
        this.tvSetAsPrimary = tvSetAsPrimary;
    }

    @NonNull
    public static LinkedVpaItemBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingComponent dataBindingComponent = DataBindingUtil.getDefaultComponent();
        // Creates the view tree without a parent and without attaching it, using the default
        // binding component; the caller is responsible for placing the root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_linked_vpa_item,
                null, false, dataBindingComponent);
    }
}
