/*
 * Holds the open-settings dialog's branding child binding and its container. It reserves one
 * observable field slot, which the subclass uses for the branding include.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

public abstract class TurboOpenSettingsBindingBase extends androidx.databinding.ViewDataBinding {
  @androidx.annotation.NonNull
  public final com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding brandingBinding;
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.LinearLayoutCompat container;
  public TurboOpenSettingsBindingBase(Object _bindingComponent, View _root, com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding brandingBinding, androidx.appcompat.widget.LinearLayoutCompat container) {
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.container = container;
  }
}
