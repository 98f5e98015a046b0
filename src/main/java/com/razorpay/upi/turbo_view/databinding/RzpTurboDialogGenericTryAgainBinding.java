/*
 * Gives typed access to the views of the generic try-again dialog layout, and static ways to get
 * that access by inflating the layout or by binding a view already inflated from it. Each short
 * overload supplies DataBindingUtil's default component and forwards to a deprecated overload that
 * takes the component explicitly. Those deprecated overloads pass the layout resource to
 * ViewDataBinding's bind or inflateInternal and cast the returned binding. The view fields are
 * final and set once by the constructor, so callers can hold on to them for the binding's
 * lifetime.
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

public abstract class RzpTurboDialogGenericTryAgainBinding extends ViewDataBinding {

  public final RZPLoadingButton btnTryAgain;

  public final AppCompatImageView ivWarningLogo;

  public final LinearLayoutCompat llContent;

  public final View solidLine;

  public final AppCompatTextView tvHeading;

  /**
   * Subclasses pass in the views they located in the inflated tree, and _localFieldCount goes to
   * ViewDataBinding as the number of observable fields this binding tracks.
   */
  protected RzpTurboDialogGenericTryAgainBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RZPLoadingButton btnTryAgain, AppCompatImageView ivWarningLogo,
      LinearLayoutCompat llContent, View solidLine, AppCompatTextView tvHeading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnTryAgain = btnTryAgain;
    this.ivWarningLogo = ivWarningLogo;
    this.llContent = llContent;
    this.solidLine = solidLine;
    this.tvHeading = tvHeading;
  }

  public static RzpTurboDialogGenericTryAgainBinding bind(View view) {
    // Delegates to the two-argument bind with the component from DataBindingUtil.getDefaultComponent().
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated root is added to root; with false, root only supplies
   * layout params.
   */
  public static RzpTurboDialogGenericTryAgainBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use the {@link #bind(View)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogGenericTryAgainBinding bind(View view,
      Object component) {
    // The lookup is keyed on the layout resource, so the cast relies on the view having been
    // inflated from this layout.
    return (RzpTurboDialogGenericTryAgainBinding)bind(component, view, R.layout.rzp_turbo_dialog_generic_try_again);
  }

  /**
   * Use the {@link #inflate(LayoutInflater, ViewGroup, boolean)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogGenericTryAgainBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboDialogGenericTryAgainBinding)inflateInternal(inflater, R.layout.rzp_turbo_dialog_generic_try_again, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and leaves the view unattached, so layout params on the layout's root
   * element have no parent to resolve against.
   */
  public static RzpTurboDialogGenericTryAgainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use the {@link #inflate(LayoutInflater)} version instead.
   */
  @Deprecated
  public static RzpTurboDialogGenericTryAgainBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboDialogGenericTryAgainBinding)inflateInternal(inflater, R.layout.rzp_turbo_dialog_generic_try_again, null, false, component);
  }
}
