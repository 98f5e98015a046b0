/*
 * Declares the three views of a bank search header (an icon, a search field and a title) as final
 * fields for a concrete subclass to fill from its mapped slots.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

public abstract class BankSearchBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final AppCompatImageView searchIcon;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final AppCompatTextView titleText;

  public BankSearchBinding(Object _bindingComponent, View _root, AppCompatImageView searchIcon,
      SearchView searchView, AppCompatTextView titleText) {
    // The 1 is the number of observed local fields, so subclasses handle only local field id 0.
    super(_bindingComponent, _root, 1);
    this.searchIcon = searchIcon;
    this.searchView = searchView;
    this.titleText = titleText;
  }
}
