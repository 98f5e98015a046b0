/*
 * Gives typed, final references to the views of the manage-account screen, so callers reach them
 * without looking them up by id. A concrete subclass builds it by passing the root view and each
 * view to the protected constructor, which only stores them. The fields are never reassigned after
 * construction.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the manage-account screen (rzp_turbo_activity_manage_account), with the names the
 * screen gives its views; BankAccountDetailsBinding fills it. The constructor takes the views in
 * the order of their layout ids (clCheckBalance, ivBank, ivLogo, ivRefresh, llAvailableLimit,
 * llCheckingBalance, progress, progressBar, solidLine4, tvAccountNumber, tvAvailableLimit,
 * tvBalance, tvBalanceHeading, tvBalanceHint, tvBankName, tvChange, tvCheck, tvDigitPinExists,
 * tvPrimaryAccount, tvRemoveAccount, tvReset, tvSetPrimary).
 */
public abstract class ActivityManageAccountBinding extends ViewDataBinding {
    /** The binding of the included rzp_turbo_branding layout. */
    @NonNull
    public final BrandingBaseBinding brandingBinding;
    /**
     * By its place among the constructor's views, this is the layout's clCheckBalance view.
     */
    @NonNull
    public final ConstraintLayout clAccountDetails;
    /**
     * The layout's ivBank view.
     */
    @NonNull
    public final AppCompatImageView ivBankIcon;
    /**
     * The layout's ivLogo view.
     */
    @NonNull
    public final AppCompatImageView ivBankLogo;
    /**
     * The layout's ivRefresh view, an image view despite its button-like field name.
     */
    @NonNull
    public final AppCompatImageView btnRefreshBalance;
    /**
     * The layout's llAvailableLimit view.
     */
    @NonNull
    public final LinearLayoutCompat outstandingLayout;
    /**
     * The layout's llCheckingBalance view, a plain LinearLayout rather than the compat one above.
     */
    @NonNull
    public final LinearLayout balanceProgress;
    /**
     * The layout's progress view; it is a ProgressBar like progressBar below, not a container.
     */
    @NonNull
    public final ProgressBar progressLayout;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * The layout's solidLine4 view, typed only as View.
     */
    @NonNull
    public final View setPrimaryDivider;
    @NonNull
    public final AppCompatTextView tvAccountNumber;
    /**
     * The layout's tvAvailableLimit view.
     */
    @NonNull
    public final AppCompatTextView tvOutstandingBalance;
    @NonNull
    public final AppCompatTextView tvBalance;
    /**
     * The layout's tvBalanceHeading view.
     */
    @NonNull
    public final AppCompatTextView tvBalanceLabel;
    /**
     * The layout's tvBalanceHint view.
     */
    @NonNull
    public final AppCompatTextView cardOnlyView;
    @NonNull
    public final AppCompatTextView tvBankName;
    /**
     * The layout's tvChange view.
     */
    @NonNull
    public final AppCompatTextView btnChangePin;
    /**
     * The layout's tvCheck view.
     */
    @NonNull
    public final AppCompatTextView btnCheckBalance;
    /**
     * The layout's tvDigitPinExists view.
     */
    @NonNull
    public final AppCompatTextView tvPinStatus;
    /**
     * The layout's tvPrimaryAccount view.
     */
    @NonNull
    public final AppCompatTextView tvPrimary;
    @NonNull
    public final AppCompatTextView btnRemoveAccount;
    /**
     * The layout's tvReset view.
     */
    @NonNull
    public final AppCompatTextView btnResetPin;
    @NonNull
    public final AppCompatTextView btnSetPrimary;

    protected ActivityManageAccountBinding(DataBindingComponent bindingComponent, View root,
            BrandingBaseBinding brandingBinding, ConstraintLayout clAccountDetails,
            AppCompatImageView ivBankIcon, AppCompatImageView ivBankLogo,
            AppCompatImageView btnRefreshBalance, LinearLayoutCompat outstandingLayout,
            LinearLayout balanceProgress, ProgressBar progressLayout, ProgressBar progressBar,
            View setPrimaryDivider, AppCompatTextView tvAccountNumber,
            AppCompatTextView tvOutstandingBalance, AppCompatTextView tvBalance,
            AppCompatTextView tvBalanceLabel, AppCompatTextView cardOnlyView,
            AppCompatTextView tvBankName, AppCompatTextView btnChangePin,
            AppCompatTextView btnCheckBalance, AppCompatTextView tvPinStatus,
            AppCompatTextView tvPrimary, AppCompatTextView btnRemoveAccount,
            AppCompatTextView btnResetPin, AppCompatTextView btnSetPrimary) {
        // One observed field: the included branding binding.
        super(bindingComponent, root, 1);
        // Plain assignments; nothing is copied or inflated here.
        this.brandingBinding = brandingBinding;
        this.clAccountDetails = clAccountDetails;
        this.ivBankIcon = ivBankIcon;
        this.ivBankLogo = ivBankLogo;
        this.btnRefreshBalance = btnRefreshBalance;
        this.outstandingLayout = outstandingLayout;
        this.balanceProgress = balanceProgress;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.setPrimaryDivider = setPrimaryDivider;
        this.tvAccountNumber = tvAccountNumber;
        this.tvOutstandingBalance = tvOutstandingBalance;
        this.tvBalance = tvBalance;
        this.tvBalanceLabel = tvBalanceLabel;
        this.cardOnlyView = cardOnlyView;
        this.tvBankName = tvBankName;
        this.btnChangePin = btnChangePin;
        this.btnCheckBalance = btnCheckBalance;
        this.tvPinStatus = tvPinStatus;
        this.tvPrimary = tvPrimary;
        this.btnRemoveAccount = btnRemoveAccount;
        this.btnResetPin = btnResetPin;
        this.btnSetPrimary = btnSetPrimary;
    }
}
