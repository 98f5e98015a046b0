/*
 * Declares typed handles for the views of the permission-settings dialog layout, along with the
 * static entry points that produce them. inflate inflates
 * R.layout.rzp_turbo_dialog_permission_settings, and bind wraps a view already inflated from that
 * layout. Both go through ViewDataBinding and cast the result to this type. The seven public
 * fields are assigned once, in the protected constructor, from the views that a subclass passes
 * in.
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

public abstract class RzpTurboDialogPermissionSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RzpTurboBrandingBinding brandingLayout;

  @NonNull
  public final RZPLoadingButton btnOpenSettings;

  @NonNull
  public final AppCompatImageView ivWarningLogo;

  @NonNull
  public final LinearLayoutCompat llContent;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvHeading;

  @NonNull
  public final AppCompatTextView tvSteps;

  /**
   * Arguments are stored as given, so a subclass must pass them in this order. Several share a
   * type, and a swapped pair would still compile. _localFieldCount tells the parent class how many
   * observed fields the subclass tracks.
   */
  protected RzpTurboDialogPermissionSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout, RZPLoadingButton btnOpenSettings,
      AppCompatImageView ivWarningLogo, LinearLayoutCompat llContent, View solidLine,
      AppCompatTextView tvHeading, AppCompatTextView tvSteps) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.btnOpenSettings = btnOpenSettings;
    this.ivWarningLogo = ivWarningLogo;
    this.llContent = llContent;
    this.solidLine = solidLine;
    this.tvHeading = tvHeading;
    this.tvSteps = tvSteps;
  }

  @NonNull
  public static RzpTurboDialogPermissionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Overloads without a component delegate with DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RzpTurboDialogPermissionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // root and attachToParent keep their LayoutInflater meaning. With true, the new view is added
    // to root. With false, root only supplies layout params.
    return (RzpTurboDialogPermissionSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_permission_settings, root, attachToParent, component);
  }

  @NonNull
  public static RzpTurboDialogPermissionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes to the two-argument form, which inflates without any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RzpTurboDialogPermissionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated view detached, with no layout params taken from a
    // parent.
    return (RzpTurboDialogPermissionSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_permission_settings, null, false, component);
  }

  public static RzpTurboDialogPermissionSettingsBinding bind(@NonNull View view) {
    // Uses DataBindingUtil.getDefaultComponent() when no component is given.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboDialogPermissionSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects the binding lookup, and the result is cast to this type.
    return (RzpTurboDialogPermissionSettingsBinding)bind(component, view, R.layout.rzp_turbo_dialog_permission_settings);
  }
}
