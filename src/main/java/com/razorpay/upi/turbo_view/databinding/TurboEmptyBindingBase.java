/*
 * Base binding for a layout with no referenced views and no observed fields (the 0 passed up).
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

public abstract class TurboEmptyBindingBase extends androidx.databinding.ViewDataBinding {
  public TurboEmptyBindingBase(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
  }
}
