/*
 * Holds typed, non-null references to the views of the pin-set dialog. These include a nested bank
 * account item binding exposed as rvBankAccount, which is a binding object rather than a list
 * view. The static inflate overloads all funnel into inflateInternal with
 * R.layout.rzp_turbo_dialog_tpv_pin_set. The bind overloads cast the base class bind result for
 * the same layout. Calls without a component use DataBindingUtil.getDefaultComponent().
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboDialogTpvPinSetBinding extends ViewDataBinding {
  @NonNull
  public final RZPLoadingButton btnSetPin;

  @NonNull
  public final LinearLayoutCompat llContent;

  @NonNull
  public final RzpTurboBankAccountItemBinding rvBankAccount;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvHeading;

  /**
   * Stores the views and the nested binding that the subclass unpacked. The fields never change
   * after this.
   */
  protected RzpTurboDialogTpvPinSetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RZPLoadingButton btnSetPin, LinearLayoutCompat llContent,
      RzpTurboBankAccountItemBinding rvBankAccount, View solidLine,
      AppCompatTextView tvDescription, AppCompatTextView tvHeading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSetPin = btnSetPin;
    this.llContent = llContent;
    this.rvBankAccount = rvBankAccount;
    this.solidLine = solidLine;
    this.tvDescription = tvDescription;
    this.tvHeading = tvHeading;
  }

  @NonNull
  public static RzpTurboDialogTpvPinSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot as given, using the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboDialogTpvPinSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached view, because the final overload passes a null parent and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogTpvPinSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RzpTurboDialogTpvPinSetBinding>inflateInternal(inflater, R.layout.rzp_turbo_dialog_tpv_pin_set, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogTpvPinSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RzpTurboDialogTpvPinSetBinding>inflateInternal(inflater, R.layout.rzp_turbo_dialog_tpv_pin_set, null, false, component);
  }

  @NonNull
  public static RzpTurboDialogTpvPinSetBinding bind(@NonNull View view) {
    // The view must be this layout's root. The default component is used.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogTpvPinSetBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the general binding returned by the base class to this layout's type.
    return (RzpTurboDialogTpvPinSetBinding)bind(component, view, R.layout.rzp_turbo_dialog_tpv_pin_set);
  }
}
