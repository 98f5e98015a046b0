/*
 * Holds a branding binding, a header binding and a content layout as final fields for a concrete
 * subclass. The superclass is told that two local fields are observed, so local field ids 0 and 1
 * are valid.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

public abstract class SectionBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final BrandingBaseBinding brandingBinding;

  @NonNull
  public final ConsentBaseBinding headerBinding;

  @NonNull
  public final LinearLayoutCompat contentLayout;

  public SectionBinding(Object _bindingComponent, View _root, BrandingBaseBinding brandingBinding,
      ConsentBaseBinding headerBinding, LinearLayoutCompat contentLayout) {
    super(_bindingComponent, _root, 2);
    this.brandingBinding = brandingBinding;
    this.headerBinding = headerBinding;
    this.contentLayout = contentLayout;
  }
}
