/*
 * Abstract binding for the bank accounts list layout, exposing the branding include and the
 * accounts container as final fields that the concrete implementation supplies through this
 * constructor.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

public abstract class BankAccountsListBinding extends ViewDataBinding {
  @NonNull
  public final BrandingBaseBinding brandingBinding;

  @NonNull
  public final LinearLayoutCompat bankAccountsContainer;

  public BankAccountsListBinding(Object _bindingComponent, View _root,
      BrandingBaseBinding brandingBinding,
      LinearLayoutCompat bankAccountsContainer) {
    // Passes 1 as the count of local observable fields, which matches the single slot 0 handled by
    // the implementation's onFieldChange.
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.bankAccountsContainer = bankAccountsContainer;
  }
}
