/*
 * Wraps the transparent layout, whose only exposed view is the ConstraintLayout clParent. Its
 * static inflate and bind factories return a binding of this type. Factories without a component
 * argument forward DataBindingUtil.getDefaultComponent() to the overloads that take one. Those
 * overloads pass R.layout.rzp_turbo_activity_transparent to ViewDataBinding and cast the result.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboActivityTransparentBinding extends ViewDataBinding {
  /**
   * This is the layout's root view; the implementation reads it from slot 0 of the mapped views.
   */
  public final ConstraintLayout clParent;

  protected RzpTurboActivityTransparentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout clParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clParent = clParent;
  }

  public static RzpTurboActivityTransparentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() as the component, the same as the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true, the inflated layout is added to root, so root must then be a parent
   * that can accept it.
   */
  @Deprecated
  public static RzpTurboActivityTransparentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboActivityTransparentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_transparent, root, attachToRoot, component);
  }

  public static RzpTurboActivityTransparentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the caller must add the returned root to a container itself.
   */
  @Deprecated
  public static RzpTurboActivityTransparentBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboActivityTransparentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_activity_transparent, null, false, component);
  }

  /**
   * Wraps an existing view of this layout instead of inflating a new one.
   */
  public static RzpTurboActivityTransparentBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * If the view was not inflated from this layout id, the cast to this type fails.
   */
  @Deprecated
  public static RzpTurboActivityTransparentBinding bind(View view,
      Object component) {
    return (RzpTurboActivityTransparentBinding)bind(component, view, R.layout.rzp_turbo_activity_transparent);
  }
}
