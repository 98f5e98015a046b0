/*
 * Exposes the no-bank-accounts dialog's views, including the binding of its included branding
 * layout. Static factories either inflate that layout or bind an existing view to it. Overloads
 * without a component fetch DataBindingUtil's default component and delegate to deprecated
 * overloads. Those call ViewDataBinding's bind or inflateInternal with this layout's resource and
 * cast the result. Two RZPLoadingButton fields, btnChangeBank and btnChangeSim, sit beside the
 * heading and description text views.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboDialogNoBankAccountsBinding extends ViewDataBinding {

  /**
   * A nested binding for the included branding layout rather than a plain view, so its own views
   * are reached through this object.
   */
  public final RzpTurboBrandingBinding brandingLayout;

  public final RZPLoadingButton btnChangeBank;

  public final RZPLoadingButton btnChangeSim;

  public final LinearLayoutCompat llContent;

  public final View solidLine;

  public final AppCompatTextView tvDescription;

  public final AppCompatTextView tvHeading;

  /**
   * Receives views the subclass has already found and forwards _localFieldCount to ViewDataBinding
   * unchanged.
   */
  protected RzpTurboDialogNoBankAccountsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout, RZPLoadingButton btnChangeBank,
      RZPLoadingButton btnChangeSim, LinearLayoutCompat llContent, View solidLine,
      AppCompatTextView tvDescription, AppCompatTextView tvHeading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.btnChangeBank = btnChangeBank;
    this.btnChangeSim = btnChangeSim;
    this.llContent = llContent;
    this.solidLine = solidLine;
    this.tvDescription = tvDescription;
    this.tvHeading = tvHeading;
  }

  public static RzpTurboDialogNoBankAccountsBinding bind(View view) {
    // Delegates with the component from DataBindingUtil.getDefaultComponent().
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot decides whether the inflated view is added to root or whether root only provides
   * layout params.
   */
  public static RzpTurboDialogNoBankAccountsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use the {@link #bind(View)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogNoBankAccountsBinding bind(View view,
      Object component) {
    // The cast assumes the view came from this layout, because the lookup is keyed on its resource
    // id.
    return (RzpTurboDialogNoBankAccountsBinding)bind(component, view, R.layout.rzp_turbo_dialog_no_bank_accounts);
  }

  /**
   * Use the {@link #inflate(LayoutInflater, ViewGroup, boolean)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogNoBankAccountsBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboDialogNoBankAccountsBinding)inflateInternal(inflater, R.layout.rzp_turbo_dialog_no_bank_accounts, root, attachToRoot, component);
  }

  /**
   * Has no parent and is not attached, so the caller must add the returned root to a container
   * itself.
   */
  public static RzpTurboDialogNoBankAccountsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use the {@link #inflate(LayoutInflater)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogNoBankAccountsBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboDialogNoBankAccountsBinding)inflateInternal(inflater, R.layout.rzp_turbo_dialog_no_bank_accounts, null, false, component);
  }
}
