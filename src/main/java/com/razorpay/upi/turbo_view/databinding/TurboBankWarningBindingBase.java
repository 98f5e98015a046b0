/*
 * Holds the five views of the bank warning row that callers read directly: the logo and warning
 * icons and the bank name, account number and warning texts.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

public abstract class TurboBankWarningBindingBase extends androidx.databinding.ViewDataBinding {
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatTextView accountNumberText;
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatTextView bankNameText;
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatImageView logoImage;
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatImageView warningImage;
  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatTextView warningText;
  public TurboBankWarningBindingBase(Object _bindingComponent, View _root, androidx.appcompat.widget.AppCompatImageView logoImage, androidx.appcompat.widget.AppCompatImageView warningImage, androidx.appcompat.widget.AppCompatTextView accountNumberText, androidx.appcompat.widget.AppCompatTextView bankNameText, androidx.appcompat.widget.AppCompatTextView warningText) {
    // The 0 tells the base binding that no observable fields are tracked, which matches the
    // subclass's onFieldChange, which always returns false.
    super(_bindingComponent, _root, 0);
    // Each field is final and set once here, so a binding never changes which view it points to.
    this.logoImage = logoImage;
    this.warningImage = warningImage;
    this.accountNumberText = accountNumberText;
    this.bankNameText = bankNameText;
    this.warningText = warningText;
  }
}
