/*
 * Holds the views of a list row as final fields for a concrete subclass to fill: a root layout,
 * leading and trailing icons, and primary and secondary text.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ListItemBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView leadingIcon;

  @NonNull
  public final AppCompatImageView trailingIcon;

  @NonNull
  public final AppCompatTextView primaryText;

  @NonNull
  public final AppCompatTextView secondaryText;

  public ListItemBinding(Object _bindingComponent, View _root, ConstraintLayout rootLayout,
      AppCompatImageView leadingIcon, AppCompatImageView trailingIcon,
      AppCompatTextView primaryText, AppCompatTextView secondaryText) {
    // A local field count of 0 means this binding registers no observable fields.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }
}
