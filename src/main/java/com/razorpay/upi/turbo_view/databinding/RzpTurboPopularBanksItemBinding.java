/*
 * Holds the image view, the container and the text view of the rzp_turbo_popular_banks_item
 * layout, and provides static bind and inflate entry points for that layout. The short overloads
 * pass DataBindingUtil.getDefaultComponent() to the deprecated forms that take a component. Those
 * call bind or inflateInternal with R.layout.rzp_turbo_popular_banks_item and cast the result to
 * this type. The three fields are final and set once by the protected constructor.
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

public abstract class RzpTurboPopularBanksItemBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivPopularBank;

  @NonNull
  public final LinearLayoutCompat llBank;

  @NonNull
  public final AppCompatTextView tvPopularBank;

  /**
   * A subclass passes the found views in this order; _localFieldCount goes straight to
   * ViewDataBinding.
   */
  protected RzpTurboPopularBanksItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivPopularBank, LinearLayoutCompat llBank,
      AppCompatTextView tvPopularBank) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPopularBank = ivPopularBank;
    this.llBank = llBank;
    this.tvPopularBank = tvPopularBank;
  }

  @NonNull
  public static RzpTurboPopularBanksItemBinding bind(@NonNull View view) {
    // Binds with the component from DataBindingUtil.getDefaultComponent().
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboPopularBanksItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false through the component overload further down.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters, following LayoutInflater's
   * rules.
   */
  @NonNull
  public static RzpTurboPopularBanksItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id selects which binding ViewDataBinding creates; the cast assumes it is of this
   * type.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboPopularBanksItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (RzpTurboPopularBanksItemBinding)bind(component, view, R.layout.rzp_turbo_popular_banks_item);
  }

  /**
   * Inflates the layout and binds the new view in one call.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboPopularBanksItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (RzpTurboPopularBanksItemBinding)inflateInternal(inflater, R.layout.rzp_turbo_popular_banks_item, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with root null and no attach.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboPopularBanksItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (RzpTurboPopularBanksItemBinding)inflateInternal(inflater, R.layout.rzp_turbo_popular_banks_item, null, false, component);
  }
}
