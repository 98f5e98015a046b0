/*
 * Holds a branding binding and the linear layout it sits in as final fields for a concrete
 * subclass. The superclass is told that one local field is observed.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public abstract class ContentBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final BrandingBaseBinding brandingBinding;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  public ContentBinding(Object _bindingComponent, View _root, BrandingBaseBinding brandingBinding,
      LinearLayoutCompat contentLayout) {
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.contentLayout = contentLayout;
  }
}
