/*
 * Holds the branding binding, a loading action button, a success icon, and title and message text
 * of a success screen as final fields. It also inflates its layout with the default binding
 * component.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class SuccessBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final BrandingBaseBinding brandingBinding;

  @NonNull
  public final RZPLoadingButton actionButton;

  @NonNull
  public final ImageView successIcon;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView messageText;

  public SuccessBinding(Object _bindingComponent, View _root, BrandingBaseBinding brandingBinding,
      RZPLoadingButton actionButton, ImageView successIcon, AppCompatTextView titleText,
      AppCompatTextView messageText) {
    // One local field is observed, so a subclass handles only local field id 0.
    super(_bindingComponent, _root, 1);
    this.brandingBinding = brandingBinding;
    this.actionButton = actionButton;
    this.successIcon = successIcon;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @NonNull
  public static SuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned root is unattached and the caller must place
    // it. The cast assumes the layout resource produces a subclass of this type.
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (SuccessBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
        R.layout.rzp_turbo_activity_success, null, false, component);
  }
}
