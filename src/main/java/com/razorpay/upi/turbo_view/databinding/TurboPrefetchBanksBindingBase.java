/*
 * Holds the prefetch-banks dialog's branding child binding, continue button, container and bank
 * list, and reserves one observable field slot for the branding include. The static inflate method
 * builds the binding from the prefetch top banks dialog layout using the default binding
 * component.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

public abstract class TurboPrefetchBanksBindingBase extends androidx.databinding.ViewDataBinding {
  @androidx.annotation.NonNull
  public final com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding brandingBinding;
  @androidx.annotation.NonNull
  public final com.razorpay.upi.turbo_view.custom.RZPLoadingButton continueButton;
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat container;
  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView prefetchBanksList;
  public TurboPrefetchBanksBindingBase(Object _bindingComponent, View _root, com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding brandingBinding, com.razorpay.upi.turbo_view.custom.RZPLoadingButton continueButton, androidx.appcompat.widget.LinearLayoutCompat container, androidx.recyclerview.widget.RecyclerView prefetchBanksList) {
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.continueButton = continueButton;
    this.container = container;
    this.prefetchBanksList = prefetchBanksList;
  }
  @androidx.annotation.NonNull
  public static TurboPrefetchBanksBindingBase inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    // Uses the app-wide default component, so any binding adapters registered there also apply to
    // this layout.
    androidx.databinding.DataBindingComponent component = androidx.databinding.DataBindingUtil.getDefaultComponent();
    // Inflates with no parent and attachToRoot set to false. The caller therefore gets an
    // unattached view from getRoot and must add it to a window or container itself.
    return androidx.databinding.ViewDataBinding.<TurboPrefetchBanksBindingBase>inflateInternal(inflater, com.razorpay.upi.turbo_view.R.layout.rzp_turbo_dialog_prefetch_top_banks, null, false, component);
  }
}
