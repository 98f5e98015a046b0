/*
 * Holds the close icon, the leading icon, the divider and the message text of the
 * rzp_turbo_snackbar_custom_view layout, and provides static bind and inflate entry points. The
 * short overloads pass DataBindingUtil.getDefaultComponent() to the deprecated component-taking
 * forms. Those call bind or inflateInternal with R.layout.rzp_turbo_snackbar_custom_view and cast
 * the result to this type. All four fields are final and set once by the protected constructor.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboSnackbarCustomViewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final View solidLine;

  @NonNull
  public final AppCompatTextView tvMessage;

  /**
   * Views must be passed in this order by a subclass; _localFieldCount goes straight to
   * ViewDataBinding.
   */
  protected RzpTurboSnackbarCustomViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivClose, AppCompatImageView ivIcon, View solidLine,
      AppCompatTextView tvMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivClose = ivClose;
    this.ivIcon = ivIcon;
    this.solidLine = solidLine;
    this.tvMessage = tvMessage;
  }

  @NonNull
  public static RzpTurboSnackbarCustomViewBinding bind(@NonNull View view) {
    // Uses the default component, which may be null when none has been set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboSnackbarCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false through the component overload further down.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, following LayoutInflater's
   * rules.
   */
  @NonNull
  public static RzpTurboSnackbarCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id tells ViewDataBinding which binding to create; the cast assumes it is of this
   * type.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboSnackbarCustomViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (RzpTurboSnackbarCustomViewBinding)bind(component, view, R.layout.rzp_turbo_snackbar_custom_view);
  }

  /**
   * Inflates and binds in one step.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboSnackbarCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (RzpTurboSnackbarCustomViewBinding)inflateInternal(inflater, R.layout.rzp_turbo_snackbar_custom_view, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with root null and no attach.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboSnackbarCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (RzpTurboSnackbarCustomViewBinding)inflateInternal(inflater, R.layout.rzp_turbo_snackbar_custom_view, null, false, component);
  }
}
