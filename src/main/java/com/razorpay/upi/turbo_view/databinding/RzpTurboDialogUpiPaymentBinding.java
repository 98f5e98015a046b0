/*
 * Exposes typed, non-null handles to the UPI payment dialog's views: the branding include, the pay
 * button, the recycler list of VPAs and its text views. It also provides static ways to inflate or
 * bind that layout. The inflate overloads all end in inflateInternal with
 * R.layout.rzp_turbo_dialog_upi_payment. The bind overloads end in the base class bind with the
 * same layout id and cast the result. Overloads without a component use
 * DataBindingUtil.getDefaultComponent().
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
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboDialogUpiPaymentBinding extends ViewDataBinding {
  @NonNull
  public final RzpTurboBrandingBinding brandingLayout;

  @NonNull
  public final RZPLoadingButton btnPay;

  @NonNull
  public final LinearLayoutCompat llContent;

  @NonNull
  public final RecyclerView rvVpas;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvAddAnotherBank;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvHeading;

  /**
   * Assigns each field once from views the subclass cast out of its mapped array. _localFieldCount
   * goes to the base class, which uses it to track observed fields.
   */
  protected RzpTurboDialogUpiPaymentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout, RZPLoadingButton btnPay,
      LinearLayoutCompat llContent, RecyclerView rvVpas, View solidLine,
      AppCompatTextView tvAddAnotherBank, AppCompatTextView tvDescription,
      AppCompatTextView tvHeading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.btnPay = btnPay;
    this.llContent = llContent;
    this.rvVpas = rvVpas;
    this.solidLine = solidLine;
    this.tvAddAnotherBank = tvAddAnotherBank;
    this.tvDescription = tvDescription;
    this.tvHeading = tvHeading;
  }

  @NonNull
  public static RzpTurboDialogUpiPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot through and adds the default component. When attachToRoot is
    // false, the caller must add the returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboDialogUpiPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached view, because the final overload inflates with a null parent and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogUpiPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RzpTurboDialogUpiPaymentBinding>inflateInternal(inflater, R.layout.rzp_turbo_dialog_upi_payment, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogUpiPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Both the parent and the attach flag are fixed, so the result always comes back detached.
    return ViewDataBinding.<RzpTurboDialogUpiPaymentBinding>inflateInternal(inflater, R.layout.rzp_turbo_dialog_upi_payment, null, false, component);
  }

  @NonNull
  public static RzpTurboDialogUpiPaymentBinding bind(@NonNull View view) {
    // Binds to an already inflated root of this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogUpiPaymentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base class bind result is cast to this layout's type.
    return (RzpTurboDialogUpiPaymentBinding)bind(component, view, R.layout.rzp_turbo_dialog_upi_payment);
  }
}
