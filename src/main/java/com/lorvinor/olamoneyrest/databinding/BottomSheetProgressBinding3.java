/*
 * Abstract data-binding holder for the progress bottom sheet layout. It keeps typed references to
 * nine views and the current view model. Its static inflate methods build the binding that the
 * data-binding framework creates for Layouts.bottomSheetProgressLayout. A concrete subclass
 * supplies the views through the constructor and implements setViewModel. Callers inflate first
 * and then set the view model, which click handling reads later.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.Layouts;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public abstract class BottomSheetProgressBinding3 extends ViewDataBinding {
  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final AppCompatTextView amountText;

  @NonNull
  public final AppCompatTextView timeText;

  @NonNull
  public final AppCompatTextView footerText;

  /**
   * Null until a subclass's setViewModel stores a value; getViewModel returns it as is.
   */
  protected BottomSheetProgressViewModel mViewModel;

  /**
   * The subclass picks each view out of the inflated tree and passes it here; _localFieldCount
   * goes straight to ViewDataBinding and counts observed fields.
   */
  protected BottomSheetProgressBinding3(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton confirmButton, AppCompatImageView iconImage, AppCompatTextView titleText,
      AppCompatTextView messageText, AppCompatImageView closeIcon, RelativeLayout contentLayout,
      AppCompatTextView amountText, AppCompatTextView timeText, AppCompatTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.messageText = messageText;
    this.closeIcon = closeIcon;
    this.contentLayout = contentLayout;
    this.amountText = amountText;
    this.timeText = timeText;
    this.footerText = footerText;
  }

  /**
   * Implementations must store the model in mViewModel, or getViewModel keeps returning the old
   * value.
   */
  public abstract void setViewModel(@Nullable BottomSheetProgressViewModel viewModel);

  @Nullable
  public BottomSheetProgressViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static BottomSheetProgressBinding3 inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BottomSheetProgressBinding3 inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The layout id chooses which binding class gets created; root and attachToRoot behave as in
    // LayoutInflater.inflate.
    return ViewDataBinding.<BottomSheetProgressBinding3>inflateInternal(inflater, Layouts.bottomSheetProgressLayout, root, attachToRoot, component);
  }
}
