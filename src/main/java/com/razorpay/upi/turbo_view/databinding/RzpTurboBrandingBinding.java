/*
 * Wraps the branding layout, exposing its parent LinearLayout, logo image and text view, and
 * supplies static factories that inflate or bind R.layout.rzp_turbo_branding. The success binding
 * holds an instance of this type for its included branding section. Factories without a component
 * argument forward DataBindingUtil.getDefaultComponent() to the overloads that take one, which
 * call ViewDataBinding and cast the result.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboBrandingBinding extends ViewDataBinding {
  /**
   * This is the container view of the branding section, exposed so callers can adjust the whole
   * block at once.
   */
  public final LinearLayout brandingParentView;

  public final AppCompatImageView ivLogo;

  public final AppCompatTextView tvSecuredBy;

  /**
   * Stores the three view references that a subclass has already located, in parameter order.
   */
  protected RzpTurboBrandingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout brandingParentView, AppCompatImageView ivLogo, AppCompatTextView tvSecuredBy) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingParentView = brandingParentView;
    this.ivLogo = ivLogo;
    this.tvSecuredBy = tvSecuredBy;
  }

  public static RzpTurboBrandingBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() as the component, the same as the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot set to true, the branding views are added to root right away.
   */
  @Deprecated
  public static RzpTurboBrandingBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboBrandingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_branding, root, attachToRoot, component);
  }

  public static RzpTurboBrandingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the caller must place the returned root view.
   */
  @Deprecated
  public static RzpTurboBrandingBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboBrandingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_branding, null, false, component);
  }

  /**
   * Binds a branding view that is already inflated, such as one placed in another layout.
   */
  public static RzpTurboBrandingBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id must match the view, or the cast to this type fails.
   */
  @Deprecated
  public static RzpTurboBrandingBinding bind(View view, Object component) {
    return (RzpTurboBrandingBinding)bind(component, view, R.layout.rzp_turbo_branding);
  }
}
