/*
 * Declares the seven views of a referral screen on a data-binding base. It also declares two
 * binding variables, a debounced click listener and a ReferralViewModel. A subclass supplies the
 * views to the protected constructor and implements the two setters that store the variables.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import yoda.ui.referral.ReferralViewModel;
import quanolor.clicklistener.DebounceClickListener;

public abstract class ReferralBinding5 extends ViewDataBinding {
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView subtitle;

  @NonNull
  public final AppCompatTextView footer;

  /**
   * Protected so the subclass's setClickListener can store the listener and read it when it
   * applies bindings.
   */
  protected DebounceClickListener mClickListener;

  /**
   * Protected so the subclass's setViewModel can store the view model for later binding passes.
   */
  protected ReferralViewModel mViewModel;

  /**
   * Passes the first three arguments to ViewDataBinding, then assigns the views in the order
   * received.
   */
  protected ReferralBinding5(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout container, AppCompatImageView icon, AppCompatTextView title, View divider,
      RecyclerView recyclerView, AppCompatTextView subtitle, AppCompatTextView footer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.icon = icon;
    this.title = title;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.subtitle = subtitle;
    this.footer = footer;
  }

  public abstract void setClickListener(@Nullable DebounceClickListener clickListener);

  public abstract void setViewModel(@Nullable ReferralViewModel viewModel);
}
