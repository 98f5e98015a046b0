/*
 * Gives typed access to the views of the success layout and supplies static factories that inflate
 * or bind that layout into a binding of this abstract type. Each factory without a component
 * argument calls its overload that takes one, passing DataBindingUtil.getDefaultComponent(). That
 * overload hands R.layout.rzp_turbo_activity_success to ViewDataBinding.inflateInternal or bind
 * and casts the instance they return. The public view fields are set once in the constructor and
 * never reassigned.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboActivitySuccessBinding extends ViewDataBinding {
  /**
   * This holds the binding of the included branding layout rather than a plain view, so its logo
   * and text views are reached through this object.
   */
  public final RzpTurboBrandingBinding brandingLayout;

  public final RZPLoadingButton btnDone;

  public final ImageView ivAnimation;

  public final AppCompatTextView tvPaymentDescription;

  public final AppCompatTextView tvPaymentStatus;

  /**
   * Stores view references that a subclass has already located. _localFieldCount tells
   * ViewDataBinding how many observable objects the subclass tracks.
   */
  protected RzpTurboActivitySuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RzpTurboBrandingBinding brandingLayout, RZPLoadingButton btnDone, ImageView ivAnimation,
      AppCompatTextView tvPaymentDescription, AppCompatTextView tvPaymentStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.btnDone = btnDone;
    this.ivAnimation = ivAnimation;
    this.tvPaymentDescription = tvPaymentDescription;
    this.tvPaymentStatus = tvPaymentStatus;
  }

  /**
   * Uses DataBindingUtil.getDefaultComponent() as the component, so this path and the deprecated four-argument overload inflate
   * the same layout.
   */
  public static RzpTurboActivitySuccessBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes the layout id maps to a binding of this type; if the mapping disagreed, this
   * would fail with a ClassCastException.
   */
  @Deprecated
  public static RzpTurboActivitySuccessBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboActivitySuccessBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_success, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must attach the returned root view itself.
   */
  public static RzpTurboActivitySuccessBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A null root with attachToRoot false means no parent's layout params are applied to the
   * inflated root.
   */
  @Deprecated
  public static RzpTurboActivitySuccessBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboActivitySuccessBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_success, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static RzpTurboActivitySuccessBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id tells bind which binding to build for the view, so a view from a different
   * layout will not yield this type.
   */
  @Deprecated
  public static RzpTurboActivitySuccessBinding bind(View view, Object component) {
    return (RzpTurboActivitySuccessBinding)bind(component, view, R.layout.rzp_turbo_activity_success);
  }
}
