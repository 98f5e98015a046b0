/*
 * Holds typed references to the thirteen views of the rzp_turbo_linked_vpa_item layout and
 * provides static bind and inflate entry points for that layout. The short overloads pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that take a component. Those
 * call ViewDataBinding's bind or inflateInternal with R.layout.rzp_turbo_linked_vpa_item and cast
 * the result to this type. All view fields are final and set once in the protected constructor,
 * which a subclass calls after finding the views.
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
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

/**
 * Subclasses supply the looked-up views; callers reach them through the public final fields after
 * bind or inflate.
 */
public abstract class RzpTurboLinkedVpaItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clParentVpa;

  @NonNull
  public final ConstraintLayout clPrimary;

  @NonNull
  public final RelativeLayout cvLogo;

  @NonNull
  public final AppCompatImageView ivCheck;

  @NonNull
  public final AppCompatImageView ivCheck2;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatImageView ivUPILogo;

  @NonNull
  public final LinearLayout llBank;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvAccNumber;

  @NonNull
  public final AppCompatTextView tvBankName;

  @NonNull
  public final AppCompatTextView tvSetAsPrimary;

  /**
   * The views arrive already found, in this parameter order, which a subclass must match when it
   * casts its lookup array; _localFieldCount is passed straight to ViewDataBinding.
   */
  protected RzpTurboLinkedVpaItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clContent, ConstraintLayout clParentVpa, ConstraintLayout clPrimary,
      RelativeLayout cvLogo, AppCompatImageView ivCheck, AppCompatImageView ivCheck2,
      AppCompatImageView ivLogo, AppCompatImageView ivUPILogo, LinearLayout llBank, View solidLine,
      AppCompatTextView tvAccNumber, AppCompatTextView tvBankName,
      AppCompatTextView tvSetAsPrimary) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clContent = clContent;
    this.clParentVpa = clParentVpa;
    this.clPrimary = clPrimary;
    this.cvLogo = cvLogo;
    this.ivCheck = ivCheck;
    this.ivCheck2 = ivCheck2;
    this.ivLogo = ivLogo;
    this.ivUPILogo = ivUPILogo;
    this.llBank = llBank;
    this.solidLine = solidLine;
    this.tvAccNumber = tvAccNumber;
    this.tvBankName = tvBankName;
    this.tvSetAsPrimary = tvSetAsPrimary;
  }

  @NonNull
  public static RzpTurboLinkedVpaItemBinding bind(@NonNull View view) {
    // Binds with the component returned by DataBindingUtil.getDefaultComponent().
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With no parent, the component overload further down inflates with root null and attachToRoot
   * false.
   */
  @NonNull
  public static RzpTurboLinkedVpaItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component may be null when none has been set, and it is passed on as is.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Following LayoutInflater's rules, when attachToRoot is false the root only supplies layout
   * parameters and the view is not added to it.
   */
  @NonNull
  public static RzpTurboLinkedVpaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id tells ViewDataBinding which binding to create for the view; the cast assumes the
   * result is of this type.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboLinkedVpaItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (RzpTurboLinkedVpaItemBinding)bind(component, view, R.layout.rzp_turbo_linked_vpa_item);
  }

  /**
   * inflateInternal inflates the layout and binds the new view in one step.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboLinkedVpaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (RzpTurboLinkedVpaItemBinding)inflateInternal(inflater, R.layout.rzp_turbo_linked_vpa_item, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with no parent and no attach.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboLinkedVpaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (RzpTurboLinkedVpaItemBinding)inflateInternal(inflater, R.layout.rzp_turbo_linked_vpa_item, null, false, component);
  }
}
