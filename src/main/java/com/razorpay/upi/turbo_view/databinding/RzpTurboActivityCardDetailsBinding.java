/*
 * Declares the data binding for the rzp_turbo_activity_card_details layout, exposing its 16 views
 * as final fields with no layout variables. The static bind and inflate methods create an instance
 * through ViewDataBinding for that layout id. The short forms pass DataBindingUtil's default
 * component to the deprecated overloads that take one.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboActivityCardDetailsBinding extends ViewDataBinding {
    /**
     * Typed as the custom RZPLoadingButton, so its own methods are callable without a cast.
     */
    public final RZPLoadingButton btnNext;
    public final CardView cvBankDetails;
    /**
     * A RelativeLayout, unlike cvBankDetails, which is a CardView.
     */
    public final RelativeLayout cvLogo;
    /**
     * Material edit texts; their TextInputLayout counterparts are separate fields below.
     */
    public final TextInputEditText etLastDigitsOfCard;
    public final TextInputEditText etValidUpto;
    public final AppCompatImageView ivLogo;
    public final LinearLayout llBank;
    public final TextInputLayout tilLastDigits;
    public final TextInputLayout tilValidUpto;
    /**
     * Plain View type, as in the bank screen binding.
     */
    public final View toolbar;
    public final AppCompatTextView tvACN;
    public final AppCompatTextView tvBankName;
    public final AppCompatTextView tvDontHaveDebitCard;
    public final AppCompatTextView tvHeading;
    public final AppCompatTextView tvHintLastDigitsOfCard;
    public final AppCompatTextView tvHintValidUpto;

    /**
     * Each of the 16 views is assigned once; the final fields keep the same references for the
     * binding's life.
     */
    protected RzpTurboActivityCardDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                                 RZPLoadingButton btnNext, CardView cvBankDetails, RelativeLayout cvLogo, TextInputEditText etLastDigitsOfCard, TextInputEditText etValidUpto, AppCompatImageView ivLogo, LinearLayout llBank, TextInputLayout tilLastDigits, TextInputLayout tilValidUpto, View toolbar, AppCompatTextView tvACN, AppCompatTextView tvBankName, AppCompatTextView tvDontHaveDebitCard, AppCompatTextView tvHeading, AppCompatTextView tvHintLastDigitsOfCard, AppCompatTextView tvHintValidUpto) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNext = btnNext;
        this.cvBankDetails = cvBankDetails;
        this.cvLogo = cvLogo;
        this.etLastDigitsOfCard = etLastDigitsOfCard;
        this.etValidUpto = etValidUpto;
        this.ivLogo = ivLogo;
        this.llBank = llBank;
        this.tilLastDigits = tilLastDigits;
        this.tilValidUpto = tilValidUpto;
        this.toolbar = toolbar;
        this.tvACN = tvACN;
        this.tvBankName = tvBankName;
        this.tvDontHaveDebitCard = tvDontHaveDebitCard;
        this.tvHeading = tvHeading;
        this.tvHintLastDigitsOfCard = tvHintLastDigitsOfCard;
        this.tvHintValidUpto = tvHintValidUpto;
    }

    /**
     * Short form that passes DataBindingUtil.getDefaultComponent() as the component to the overload below.
     */
    public static RzpTurboActivityCardDetailsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Short form that passes DataBindingUtil.getDefaultComponent() as the component to the overload below.
     */
    public static RzpTurboActivityCardDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Keeps root and attachToRoot as given; only the component is filled in.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RzpTurboActivityCardDetailsBinding bind(View view, Object component) {
        // Binds an existing view inflated from rzp_turbo_activity_card_details and casts the
        // result.
        return (RzpTurboActivityCardDetailsBinding) ViewDataBinding.bind(component, view, R.layout.rzp_turbo_activity_card_details);
    }

    @Deprecated
    public static RzpTurboActivityCardDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates the layout under root. With attachToRoot false, root only supplies layout
        // params.
        return (RzpTurboActivityCardDetailsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_card_details, root, attachToRoot, component);
    }

    /**
     * Parentless short form that passes DataBindingUtil.getDefaultComponent() as the component.
     */
    public static RzpTurboActivityCardDetailsBinding inflate(LayoutInflater inflater) {
        // Uses the two-argument component overload, which inflates with no parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RzpTurboActivityCardDetailsBinding inflate(LayoutInflater inflater, Object component) {
        // With a null parent and attachToRoot false, the returned root view is detached.
        return (RzpTurboActivityCardDetailsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_card_details, null, false, component);
    }
}
