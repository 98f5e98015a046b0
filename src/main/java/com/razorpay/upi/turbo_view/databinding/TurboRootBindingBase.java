/*
 * Exposes the root ConstraintLayout to callers and passes 0 up, so the binding observes no fields.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

public abstract class TurboRootBindingBase extends androidx.databinding.ViewDataBinding {
  @androidx.annotation.NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
  public TurboRootBindingBase(Object _bindingComponent, View _root, androidx.constraintlayout.widget.ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
  }
}
