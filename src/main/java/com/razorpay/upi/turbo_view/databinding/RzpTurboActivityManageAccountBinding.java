/*
 * Declares the typed handle for the manage-account layout: thirty-four final references, all set
 * once by the constructor. One is the nested binding of the included branding layout and the rest
 * are views. Static inflate overloads fill in the library's default component when none is given
 * and end in inflateInternal with this layout's id, while bind wraps an already inflated view. The
 * concrete subclass maps the tree and must pass its casts in exactly the constructor's parameter
 * order, since many parameters share a type and a swap would still compile.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboActivityManageAccountBinding extends ViewDataBinding {
  /**
   * Not a view but the binding of the included branding layout; the subclass forwards
   * invalidation, lifecycle owner, pending checks and rebinds to it.
   */
  @NonNull
  public final RzpTurboBrandingBinding brandingLayout;

  @NonNull
  public final ConstraintLayout clCheckBalance;

  @NonNull
  public final ConstraintLayout clUpiPin;

  @NonNull
  public final RelativeLayout cvLogo;

  @NonNull
  public final AppCompatImageView ivBank;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatImageView ivRefresh;

  @NonNull
  public final AppCompatImageView ivUPILogo;

  @NonNull
  public final LinearLayoutCompat llAvailableLimit;

  @NonNull
  public final LinearLayout llBank;

  @NonNull
  public final LinearLayout llCheckingBalance;

  /**
   * Two separate ProgressBars: the subclass fills progress from slot 35 and progressBar from slot
   * 25.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View solidLine;

  @NonNull
  public final View solidLine2;

  @NonNull
  public final View solidLine3;

  @NonNull
  public final View solidLine4;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final AppCompatTextView tvAccountNumber;

  @NonNull
  public final AppCompatTextView tvAvailableLimit;

  @NonNull
  public final AppCompatTextView tvAvailableLimitLabel;

  @NonNull
  public final AppCompatTextView tvBalance;

  @NonNull
  public final AppCompatTextView tvBalanceHeading;

  @NonNull
  public final AppCompatTextView tvBalanceHint;

  @NonNull
  public final AppCompatTextView tvBankName;

  @NonNull
  public final AppCompatTextView tvChange;

  @NonNull
  public final AppCompatTextView tvCheck;

  @NonNull
  public final AppCompatTextView tvDigitPinExists;

  @NonNull
  public final AppCompatTextView tvForgotPin;

  @NonNull
  public final AppCompatTextView tvPrimaryAccount;

  @NonNull
  public final AppCompatTextView tvRemoveAccount;

  @NonNull
  public final AppCompatTextView tvReset;

  @NonNull
  public final AppCompatTextView tvSetPrimary;

  @NonNull
  public final AppCompatTextView tvUpiPin;

  /**
   * Parameters run in alphabetical field order rather than layout order, so brandingLayout comes
   * first even though the subclass takes it from slot 3.
   */
  protected RzpTurboActivityManageAccountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout, ConstraintLayout clCheckBalance,
      ConstraintLayout clUpiPin, RelativeLayout cvLogo, AppCompatImageView ivBank,
      AppCompatImageView ivLogo, AppCompatImageView ivRefresh, AppCompatImageView ivUPILogo,
      LinearLayoutCompat llAvailableLimit, LinearLayout llBank, LinearLayout llCheckingBalance,
      ProgressBar progress, ProgressBar progressBar, View solidLine, View solidLine2,
      View solidLine3, View solidLine4, View toolbar, AppCompatTextView tvAccountNumber,
      AppCompatTextView tvAvailableLimit, AppCompatTextView tvAvailableLimitLabel,
      AppCompatTextView tvBalance, AppCompatTextView tvBalanceHeading,
      AppCompatTextView tvBalanceHint, AppCompatTextView tvBankName, AppCompatTextView tvChange,
      AppCompatTextView tvCheck, AppCompatTextView tvDigitPinExists, AppCompatTextView tvForgotPin,
      AppCompatTextView tvPrimaryAccount, AppCompatTextView tvRemoveAccount,
      AppCompatTextView tvReset, AppCompatTextView tvSetPrimary, AppCompatTextView tvUpiPin) {
    // The subclass passes 1 here because the branding binding is tracked as local field 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.clCheckBalance = clCheckBalance;
    this.clUpiPin = clUpiPin;
    this.cvLogo = cvLogo;
    this.ivBank = ivBank;
    this.ivLogo = ivLogo;
    this.ivRefresh = ivRefresh;
    this.ivUPILogo = ivUPILogo;
    this.llAvailableLimit = llAvailableLimit;
    this.llBank = llBank;
    this.llCheckingBalance = llCheckingBalance;
    this.progress = progress;
    this.progressBar = progressBar;
    this.solidLine = solidLine;
    this.solidLine2 = solidLine2;
    this.solidLine3 = solidLine3;
    this.solidLine4 = solidLine4;
    this.toolbar = toolbar;
    this.tvAccountNumber = tvAccountNumber;
    this.tvAvailableLimit = tvAvailableLimit;
    this.tvAvailableLimitLabel = tvAvailableLimitLabel;
    this.tvBalance = tvBalance;
    this.tvBalanceHeading = tvBalanceHeading;
    this.tvBalanceHint = tvBalanceHint;
    this.tvBankName = tvBankName;
    this.tvChange = tvChange;
    this.tvCheck = tvCheck;
    this.tvDigitPinExists = tvDigitPinExists;
    this.tvForgotPin = tvForgotPin;
    this.tvPrimaryAccount = tvPrimaryAccount;
    this.tvRemoveAccount = tvRemoveAccount;
    this.tvReset = tvReset;
    this.tvSetPrimary = tvSetPrimary;
    this.tvUpiPin = tvUpiPin;
  }

  @NonNull
  public static RzpTurboActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and no parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps root and attachToRoot and only fills in the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, a non-null root still supplies layout parameters for the inflated
    // root view.
    return ViewDataBinding.<RzpTurboActivityManageAccountBinding>inflateInternal(inflater, R.layout.rzp_turbo_activity_manage_account, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RzpTurboActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, leaving the tree unattached.
    return ViewDataBinding.<RzpTurboActivityManageAccountBinding>inflateInternal(inflater, R.layout.rzp_turbo_activity_manage_account, null, false, component);
  }

  public static RzpTurboActivityManageAccountBinding bind(@NonNull View view) {
    // Fills in the default component for an already inflated view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboActivityManageAccountBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from this layout.
    return (RzpTurboActivityManageAccountBinding)bind(component, view, R.layout.rzp_turbo_activity_manage_account);
  }
}
