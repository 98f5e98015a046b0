/*
 * Exposes the eight views of the rzp_turbo_vpa_item layout as public final fields, assigned once
 * in the constructor. Subclasses supply those views and the count of observable fields. The static
 * bind and inflate helpers all end in ViewDataBinding's bind or inflateInternal with this layout
 * id and cast the result to this type. Overloads without a component argument fill in
 * DataBindingUtil's default component.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboVpaItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clParentVpa;

  @NonNull
  public final RelativeLayout cvLogo;

  @NonNull
  public final AppCompatImageView ivCheck;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatImageView ivUPILogo;

  @NonNull
  public final LinearLayout llBank;

  @NonNull
  public final AppCompatTextView tvAccNumber;

  @NonNull
  public final AppCompatTextView tvBankName;

  /**
   * The views arrive already resolved from the layout; _localFieldCount tells the superclass how
   * many observable fields the subclass tracks.
   */
  protected RzpTurboVpaItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clParentVpa, RelativeLayout cvLogo, AppCompatImageView ivCheck,
      AppCompatImageView ivLogo, AppCompatImageView ivUPILogo, LinearLayout llBank,
      AppCompatTextView tvAccNumber, AppCompatTextView tvBankName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clParentVpa = clParentVpa;
    this.cvLogo = cvLogo;
    this.ivCheck = ivCheck;
    this.ivLogo = ivLogo;
    this.ivUPILogo = ivUPILogo;
    this.llBank = llBank;
    this.tvAccNumber = tvAccNumber;
    this.tvBankName = tvBankName;
  }

  /**
   * Wraps a view that has already been inflated, using the default binding component.
   */
  public static RzpTurboVpaItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * As with LayoutInflater, attachToRoot true adds the inflated view to root; false uses root only
   * for layout parameters.
   */
  public static RzpTurboVpaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboVpaItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for the given view against this layout id and casts it to this type.
    return (RzpTurboVpaItemBinding)bind(component, view, R.layout.rzp_turbo_vpa_item);
  }

  @Deprecated
  public static RzpTurboVpaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout under the given parent and returns the binding created for it, cast to
    // this type.
    return (RzpTurboVpaItemBinding)inflateInternal(inflater, R.layout.rzp_turbo_vpa_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  public static RzpTurboVpaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboVpaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the caller to add the returned root to a view
    // hierarchy.
    return (RzpTurboVpaItemBinding)inflateInternal(inflater, R.layout.rzp_turbo_vpa_item, null, false, component);
  }
}
