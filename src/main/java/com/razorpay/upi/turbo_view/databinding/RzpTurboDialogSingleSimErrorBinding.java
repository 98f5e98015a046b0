/*
 * Declares typed, non-null handles to the views of the single sim error dialog, including its
 * branding include and two loading buttons. It also supplies the static entry points that create
 * or attach a binding for that layout. Each inflate overload ends in inflateInternal with
 * R.layout.rzp_turbo_dialog_single_sim_error. Each bind overload ends in the base class bind with
 * the same layout id. The overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboDialogSingleSimErrorBinding extends ViewDataBinding {
  @NonNull
  public final RzpTurboBrandingBinding brandingLayout;

  @NonNull
  public final RZPLoadingButton btnChangeNumber;

  @NonNull
  public final RZPLoadingButton btnTryAgain;

  @NonNull
  public final AppCompatImageView ivWarningLogo;

  @NonNull
  public final LinearLayoutCompat llContent;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvHeading;

  /**
   * Fields are assigned once here from views the subclass already cast out of its binding array.
   * _localFieldCount tells the base class how many observed fields to track.
   */
  protected RzpTurboDialogSingleSimErrorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout, RZPLoadingButton btnChangeNumber,
      RZPLoadingButton btnTryAgain, AppCompatImageView ivWarningLogo,
      LinearLayoutCompat llContent, View solidLine, AppCompatTextView tvHeading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.btnChangeNumber = btnChangeNumber;
    this.btnTryAgain = btnTryAgain;
    this.ivWarningLogo = ivWarningLogo;
    this.llContent = llContent;
    this.solidLine = solidLine;
    this.tvHeading = tvHeading;
  }

  @NonNull
  public static RzpTurboDialogSingleSimErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and passes root and attachToRoot through unchanged. When
    // attachToRoot is false, root only supplies layout parameters and the caller adds the view
    // itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboDialogSingleSimErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates with no parent and attachToRoot
    // false, so the returned root view is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogSingleSimErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RzpTurboDialogSingleSimErrorBinding>inflateInternal(inflater, R.layout.rzp_turbo_dialog_single_sim_error, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogSingleSimErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the view is never attached here, whatever the caller
    // intends.
    return ViewDataBinding.<RzpTurboDialogSingleSimErrorBinding>inflateInternal(inflater, R.layout.rzp_turbo_dialog_single_sim_error, null, false, component);
  }

  @NonNull
  public static RzpTurboDialogSingleSimErrorBinding bind(@NonNull View view) {
    // Attaches to an already inflated view, which must be this layout's root, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboDialogSingleSimErrorBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base class bind returns a general binding, which is cast to this type for the caller.
    return (RzpTurboDialogSingleSimErrorBinding)bind(component, view, R.layout.rzp_turbo_dialog_single_sim_error);
  }
}
