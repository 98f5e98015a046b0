/*
 * Declares handles for the SIM selection dialog layout and the static entry points that produce
 * them. The layout holds a heading, a warning row, a change-mobile text, a nested branding binding
 * and two parallel sets of row views. inflate and bind go through ViewDataBinding with
 * R.layout.rzp_turbo_dialog_sim_selection and cast the result to this type. The 22 public fields
 * are assigned once, by the protected constructor, from the views a subclass passes in.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboDialogSimSelectionBinding extends ViewDataBinding {
  @NonNull
  public final RzpTurboBrandingBinding brandingLayout;

  @NonNull
  public final ConstraintLayout clSim1;

  @NonNull
  public final ConstraintLayout clSim2;

  @NonNull
  public final RelativeLayout cvLogo;

  @NonNull
  public final RelativeLayout cvLogo2;

  @NonNull
  public final AppCompatImageView ivArrow;

  @NonNull
  public final AppCompatImageView ivArrow2;

  @NonNull
  public final AppCompatImageView ivLogo;

  @NonNull
  public final AppCompatImageView ivLogo2;

  @NonNull
  public final AppCompatImageView ivWarningLogo;

  @NonNull
  public final LinearLayoutCompat llContent;

  @NonNull
  public final LinearLayout llSim1;

  @NonNull
  public final LinearLayout llSim2;

  @NonNull
  public final LinearLayout llWarning;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvChangeMobile;

  @NonNull
  public final AppCompatTextView tvHeading;

  @NonNull
  public final AppCompatTextView tvSim1Company;

  @NonNull
  public final AppCompatTextView tvSim1Mobile;

  @NonNull
  public final AppCompatTextView tvSim2Company;

  @NonNull
  public final AppCompatTextView tvSim2Mobile;

  @NonNull
  public final AppCompatTextView tvWarningText;

  /**
   * Parameters follow the field names alphabetically, and a subclass must pass views in exactly
   * this order. Ten are AppCompatTextView or AppCompatImageView, so a swapped pair would compile
   * but attach the wrong view.
   */
  protected RzpTurboDialogSimSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RzpTurboBrandingBinding brandingLayout, ConstraintLayout clSim1,
      ConstraintLayout clSim2, RelativeLayout cvLogo, RelativeLayout cvLogo2,
      AppCompatImageView ivArrow, AppCompatImageView ivArrow2, AppCompatImageView ivLogo,
      AppCompatImageView ivLogo2, AppCompatImageView ivWarningLogo, LinearLayoutCompat llContent,
      LinearLayout llSim1, LinearLayout llSim2, LinearLayout llWarning, View solidLine,
      AppCompatTextView tvChangeMobile, AppCompatTextView tvHeading,
      AppCompatTextView tvSim1Company, AppCompatTextView tvSim1Mobile,
      AppCompatTextView tvSim2Company, AppCompatTextView tvSim2Mobile,
      AppCompatTextView tvWarningText) {
    // _localFieldCount tells the parent class how many observed fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.brandingLayout = brandingLayout;
    this.clSim1 = clSim1;
    this.clSim2 = clSim2;
    this.cvLogo = cvLogo;
    this.cvLogo2 = cvLogo2;
    this.ivArrow = ivArrow;
    this.ivArrow2 = ivArrow2;
    this.ivLogo = ivLogo;
    this.ivLogo2 = ivLogo2;
    this.ivWarningLogo = ivWarningLogo;
    this.llContent = llContent;
    this.llSim1 = llSim1;
    this.llSim2 = llSim2;
    this.llWarning = llWarning;
    this.solidLine = solidLine;
    this.tvChangeMobile = tvChangeMobile;
    this.tvHeading = tvHeading;
    this.tvSim1Company = tvSim1Company;
    this.tvSim1Mobile = tvSim1Mobile;
    this.tvSim2Company = tvSim2Company;
    this.tvSim2Mobile = tvSim2Mobile;
    this.tvWarningText = tvWarningText;
  }

  @NonNull
  public static RzpTurboDialogSimSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    // Overloads without a component delegate with DataBindingUtil.getDefaultComponent() as the component.
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RzpTurboDialogSimSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // With attachToParent true, the view is added to root; with false, root only supplies layout
    // params.
    return (RzpTurboDialogSimSelectionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_sim_selection, root, attachToParent, component);
  }

  @NonNull
  public static RzpTurboDialogSimSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes to the two-argument form, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RzpTurboDialogSimSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated view detached, with no layout params from a
    // parent.
    return (RzpTurboDialogSimSelectionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_dialog_sim_selection, null, false, component);
  }

  public static RzpTurboDialogSimSelectionBinding bind(@NonNull View view) {
    // Without a component argument, DataBindingUtil.getDefaultComponent() is used.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboDialogSimSelectionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id chooses the binding lookup; the result is cast to this type.
    return (RzpTurboDialogSimSelectionBinding)bind(component, view, R.layout.rzp_turbo_dialog_sim_selection);
  }
}
