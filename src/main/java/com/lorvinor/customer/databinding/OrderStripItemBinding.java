/*
 * Declares the data binding holder for the order_strip_item layout: six typed view references, set
 * once through the protected constructor by a concrete subclass. The static inflate methods
 * delegate to ViewDataBinding.inflateInternal. That method inflates order_strip_item and returns
 * the binding created for it.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.customer.R;

public abstract class OrderStripItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imgIcon1;

  @NonNull
  public final AppCompatImageView imgIcon2;

  @NonNull
  public final ConstraintLayout imgIconLayout;

  @NonNull
  public final ConstraintLayout textLayout;

  @NonNull
  public final AppCompatTextView tvTrackDesc;

  @NonNull
  public final AppCompatTextView tvTrackTitle;

  /**
   * _localFieldCount goes to ViewDataBinding, which sizes its tracking of observed fields from it.
   * The view arguments arrive already resolved by the subclass.
   */
  protected OrderStripItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imgIcon1, AppCompatImageView imgIcon2, ConstraintLayout imgIconLayout,
      ConstraintLayout textLayout, AppCompatTextView tvTrackDesc, AppCompatTextView tvTrackTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon1 = imgIcon1;
    this.imgIcon2 = imgIcon2;
    this.imgIconLayout = imgIconLayout;
    this.textLayout = textLayout;
    this.tvTrackDesc = tvTrackDesc;
    this.tvTrackTitle = tvTrackTitle;
  }

  @NonNull
  public static OrderStripItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Uses the default component set on DataBindingUtil, which is null unless one was set.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OrderStripItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent, Object component) {
    // The attach flag and parent are passed straight through, so attaching follows LayoutInflater
    // rules rather than a manual addView.
    return ViewDataBinding.<OrderStripItemBinding>inflateInternal(inflater, R.layout.order_strip_item, parent, attachToParent, component);
  }
}
