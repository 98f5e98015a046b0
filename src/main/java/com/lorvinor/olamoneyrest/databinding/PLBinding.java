/*
 * Abstract data-binding holder for the PL layout. It keeps typed references to twelve views, among
 * them the root ConstraintLayout, the RecyclerView list and the ProgressButton submit button, plus
 * the current view model. The static inflate methods build the binding that the framework creates
 * for Layouts.plLayout. A concrete subclass finds the views and passes them to the constructor.
 * Unlike the bottom sheet binding, this class declares no view model getter or setter, so the
 * model can only be reached through a concrete subclass.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.Layouts;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public abstract class PLBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ProgressButton submitButton;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final AppCompatTextView labelText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Null until a subclass stores a model; this class offers no getter, so only subclasses read it.
   */
  protected PLViewModel viewModel;

  /**
   * Views arrive already cast by the subclass, in this parameter order; _localFieldCount goes to
   * ViewDataBinding unchanged.
   */
  protected PLBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout headerLayout, ProgressButton submitButton, AppCompatImageView iconImage,
      TextView titleText, ConstraintLayout rootLayout, RecyclerView itemsList,
      AppCompatImageView closeIcon, RelativeLayout footerLayout, TextView amountText,
      AppCompatTextView labelText, TextView statusText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = headerLayout;
    this.submitButton = submitButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.rootLayout = rootLayout;
    this.itemsList = itemsList;
    this.closeIcon = closeIcon;
    this.footerLayout = footerLayout;
    this.amountText = amountText;
    this.labelText = labelText;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static PLBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the app-wide default binding component.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PLBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // Layouts.plLayout picks the concrete binding class; root and attachToRoot behave as in
    // LayoutInflater.inflate.
    return ViewDataBinding.<PLBinding>inflateInternal(inflater, Layouts.plLayout, root, attachToRoot, component);
  }
}
