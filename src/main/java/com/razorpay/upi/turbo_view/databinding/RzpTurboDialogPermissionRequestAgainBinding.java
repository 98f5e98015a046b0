/*
 * Provides typed access to the views of the dialog layout that asks for permissions again,
 * including the nested binding of its included branding layout. Static factories either inflate
 * the layout or bind an existing view to it. The short overloads obtain DataBindingUtil's default
 * component and call deprecated overloads. Those pass the layout resource to ViewDataBinding's
 * bind or inflateInternal and cast the result. All seven fields are final and are set only by the
 * constructor.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public abstract class RzpTurboDialogPermissionRequestAgainBinding extends ViewDataBinding {

  /**
   * Binding for the included branding layout; its views are reached through this object, not
   * directly.
   */
  public final RzpTurboBrandingBinding brandingLayout;

  public final RZPLoadingButton btnAllowPermissions;

  public final AppCompatImageView ivWarningLogo;

  public final LinearLayoutCompat llContent;

  public final View solidLine;

  public final AppCompatTextView tvHeading;

  public final AppCompatTextView tvNotNow;

  /**
   * Assigns the fields from views the subclass has already resolved; _localFieldCount passes
   * through to ViewDataBinding.
   */
  protected RzpTurboDialogPermissionRequestAgainBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout,
      RZPLoadingButton btnAllowPermissions, AppCompatImageView ivWarningLogo,
      LinearLayoutCompat llContent, View solidLine, AppCompatTextView tvHeading,
      AppCompatTextView tvNotNow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.btnAllowPermissions = btnAllowPermissions;
    this.ivWarningLogo = ivWarningLogo;
    this.llContent = llContent;
    this.solidLine = solidLine;
    this.tvHeading = tvHeading;
    this.tvNotNow = tvNotNow;
  }

  public static RzpTurboDialogPermissionRequestAgainBinding bind(View view) {
    // Delegates with the component from DataBindingUtil.getDefaultComponent().
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * attachToRoot true adds the inflated view to root; false uses root only for layout params.
   */
  public static RzpTurboDialogPermissionRequestAgainBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use the {@link #bind(View)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogPermissionRequestAgainBinding bind(View view,
      Object component) {
    // The binding is looked up by this layout's resource id, so the cast presumes the view came
    // from that layout.
    return (RzpTurboDialogPermissionRequestAgainBinding)bind(component, view, R.layout.rzp_turbo_dialog_permission_request_again);
  }

  /**
   * Use the {@link #inflate(LayoutInflater, ViewGroup, boolean)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogPermissionRequestAgainBinding inflate(
      LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object component) {
    return (RzpTurboDialogPermissionRequestAgainBinding)inflateInternal(inflater, R.layout.rzp_turbo_dialog_permission_request_again, root, attachToRoot, component);
  }

  /**
   * Builds a detached view with no parent, leaving it to the caller to place the root.
   */
  public static RzpTurboDialogPermissionRequestAgainBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use the {@link #inflate(LayoutInflater)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogPermissionRequestAgainBinding inflate(
      LayoutInflater inflater, Object component) {
    return (RzpTurboDialogPermissionRequestAgainBinding)inflateInternal(inflater, R.layout.rzp_turbo_dialog_permission_request_again, null, false, component);
  }
}
