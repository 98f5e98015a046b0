/*
 * Declares the view handles for the SMS-sending dialog layout, which has no included layouts, and
 * the static factories that create them. The inflate overloads inflate
 * R.layout.rzp_turbo_dialog_sending_sms through ViewDataBinding.inflateInternal. bind wraps an
 * existing view of that layout. Each result is cast to this type. The five public fields are set
 * once, by the protected constructor, from the views a subclass passes in.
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

public abstract class RzpTurboDialogSendingSmsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivLoader;

  @NonNull
  public final LinearLayoutCompat llContent;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvHeading;

  /**
   * A subclass must pass views in exactly this parameter order. tvDescription and tvHeading share
   * AppCompatTextView, so swapping them would compile but attach the wrong view.
   */
  protected RzpTurboDialogSendingSmsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivLoader, LinearLayoutCompat llContent,
      View solidLine, AppCompatTextView tvDescription, AppCompatTextView tvHeading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLoader = ivLoader;
    this.llContent = llContent;
    this.solidLine = solidLine;
    this.tvDescription = tvDescription;
    this.tvHeading = tvHeading;
  }

  @NonNull
  public static RzpTurboDialogSendingSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Delegates to the four-argument form with DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RzpTurboDialogSendingSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true, the inflated view is added to root; with false, root only supplies
    // layout params.
    return (RzpTurboDialogSendingSmsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_sending_sms, root, attachToParent, component);
  }

  @NonNull
  public static RzpTurboDialogSendingSmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes to the two-argument form, so the view is inflated with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RzpTurboDialogSendingSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the view detached, with no layout params from a parent.
    return (RzpTurboDialogSendingSmsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_sending_sms, null, false, component);
  }

  public static RzpTurboDialogSendingSmsBinding bind(@NonNull View view) {
    // Without a component argument, DataBindingUtil.getDefaultComponent() is used.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboDialogSendingSmsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id chooses the binding lookup; the result is cast to this type.
    return (RzpTurboDialogSendingSmsBinding)bind(component, view, R.layout.rzp_turbo_dialog_sending_sms);
  }
}
