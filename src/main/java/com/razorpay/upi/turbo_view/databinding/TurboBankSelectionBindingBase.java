package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

/**
 * Base for the bank selection item. It exposes the logo image and the container and holds the bank.
 */
public abstract class TurboBankSelectionBindingBase extends androidx.databinding.ViewDataBinding {
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatImageView logoImage;
  @androidx.annotation.NonNull
  public final android.widget.LinearLayout container;
  public com.razorpay.upi.turbo_view.model.ModelBank bank;
  public TurboBankSelectionBindingBase(Object _bindingComponent, View _root, androidx.appcompat.widget.AppCompatImageView logoImage, android.widget.LinearLayout logoCard) {
    // Reserves one observed local field.
    super(_bindingComponent, _root, 1);
    this.logoImage = logoImage;
    this.container = logoCard;
  }
  /**
   * Each subclass defines how the bank is stored and which views it refreshes.
   */
  public abstract void setBank(com.razorpay.upi.turbo_view.model.ModelBank bank);
}
