/*
 * Abstract binding for the UPI payment dialog layout, holding final references to the branding
 * include, pay button, root container, VPA list, add-bank text and description text, which the
 * concrete implementation fills through the constructor. The static inflate method creates an
 * instance from a LayoutInflater.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class UpiPaymentDialogBinding extends ViewDataBinding {
  @NonNull
  public final BrandingBaseBinding brandingBinding;

  @NonNull
  public final RZPLoadingButton payButton;

  @NonNull
  public final LinearLayoutCompat rootLayout;

  @NonNull
  public final RecyclerView vpasRecyclerView;

  @NonNull
  public final AppCompatTextView addAnotherBankText;

  @NonNull
  public final AppCompatTextView descriptionText;

  public UpiPaymentDialogBinding(Object _bindingComponent, View _root,
      BrandingBaseBinding brandingBinding, RZPLoadingButton payButton,
      LinearLayoutCompat rootLayout, RecyclerView vpasRecyclerView,
      AppCompatTextView addAnotherBankText, AppCompatTextView descriptionText) {
    // Passes 1 as the local observable field count, matching the single slot 0 that the
    // implementation watches.
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.payButton = payButton;
    this.rootLayout = rootLayout;
    this.vpasRecyclerView = vpasRecyclerView;
    this.addAnotherBankText = addAnotherBankText;
    this.descriptionText = descriptionText;
  }

  @NonNull
  public static UpiPaymentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (UpiPaymentDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_upi_payment,
        null, false, component);
  }
}
