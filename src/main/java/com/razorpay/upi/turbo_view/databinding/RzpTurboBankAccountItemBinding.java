/*
 * Gives typed access to the ten id-bearing views of the bank-account item layout: logo, bank name,
 * account number, warning row and arrow. Static factories inflate or bind
 * R.layout.rzp_turbo_bank_account_item and return a binding of this type. Every factory without a
 * component argument forwards DataBindingUtil.getDefaultComponent() to the overload that takes
 * one. That overload calls ViewDataBinding and casts what it returns. The view fields are final
 * and set only by the constructor.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboBankAccountItemBinding extends ViewDataBinding {
  public final RelativeLayout cvLogo;

  public final AppCompatImageView ivArrow;

  public final AppCompatImageView ivLogo;

  public final AppCompatImageView ivUPILogo;

  public final AppCompatImageView ivWarning;

  public final LinearLayout llBank;

  public final LinearLayout llWarning;

  public final AppCompatTextView tvAccountNumber;

  public final AppCompatTextView tvBankName;

  public final AppCompatTextView tvWarning;

  /**
   * Stores the ten view references in parameter order. The implementation passes each one from its
   * mapped slot, so reordering these parameters would also require matching changes at that call.
   */
  protected RzpTurboBankAccountItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout cvLogo, AppCompatImageView ivArrow,
      AppCompatImageView ivLogo, AppCompatImageView ivUPILogo, AppCompatImageView ivWarning,
      LinearLayout llBank, LinearLayout llWarning, AppCompatTextView tvAccountNumber,
      AppCompatTextView tvBankName, AppCompatTextView tvWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cvLogo = cvLogo;
    this.ivArrow = ivArrow;
    this.ivLogo = ivLogo;
    this.ivUPILogo = ivUPILogo;
    this.ivWarning = ivWarning;
    this.llBank = llBank;
    this.llWarning = llWarning;
    this.tvAccountNumber = tvAccountNumber;
    this.tvBankName = tvBankName;
    this.tvWarning = tvWarning;
  }

  public static RzpTurboBankAccountItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() as the component, so both inflate paths share one layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on this layout id mapping to a binding of this type; if it did not, the cast
   * would throw a ClassCastException.
   */
  @Deprecated
  public static RzpTurboBankAccountItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboBankAccountItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_bank_account_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent; the caller must attach the returned root view itself, for example in
   * a list adapter.
   */
  public static RzpTurboBankAccountItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a null root with attachToRoot false means the layout params on the item's root element
   * get no parent to resolve against.
   */
  @Deprecated
  public static RzpTurboBankAccountItemBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboBankAccountItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_bank_account_item, null, false, component);
  }

  /**
   * Reuses an already inflated item view, binding it to this layout's view references.
   */
  public static RzpTurboBankAccountItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The view must come from this layout; the layout id decides which binding type is built.
   */
  @Deprecated
  public static RzpTurboBankAccountItemBinding bind(View view,
      Object component) {
    return (RzpTurboBankAccountItemBinding)bind(component, view, R.layout.rzp_turbo_bank_account_item);
  }
}
