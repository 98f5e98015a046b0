/*
 * Holds the search icon, the SearchView and the title text of the rzp_turbo_upi_action_bar2
 * layout. Unlike the other bindings, it also carries two layout variables: a BankSelectionActivity
 * under the name view and a ViewModelBankList under the name viewmodel. Subclasses set them
 * through the abstract setters, and the getters read them back. The static bind and inflate entry
 * points pass DataBindingUtil.getDefaultComponent() to the deprecated forms that take a component.
 * Those resolve R.layout.rzp_turbo_upi_action_bar2 and cast the result to this type.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.BankSelectionActivity;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList;

public abstract class RzpTurboUpiActionBar2Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final SearchView svBank;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Holds the value last stored by a subclass's setView; it stays null until set.
   */
  protected BankSelectionActivity mView;

  /**
   * Holds the value last stored by a subclass's setViewmodel; it stays null until set.
   */
  protected ViewModelBankList mViewmodel;

  /**
   * The three views arrive already found, in this order; the variables are not set here and start
   * as null.
   */
  protected RzpTurboUpiActionBar2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivSearch, SearchView svBank,
      AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivSearch = ivSearch;
    this.svBank = svBank;
    this.tvTitle = tvTitle;
  }

  /**
   * Subclasses decide how storing this value marks the binding dirty and schedules a rebind.
   */
  public abstract void setView(@Nullable BankSelectionActivity View);

  @Nullable
  public BankSelectionActivity getView() {
    return mView;
  }

  /**
   * Like setView, the subclass controls how the change triggers a rebind.
   */
  public abstract void setViewmodel(@Nullable ViewModelBankList Viewmodel);

  @Nullable
  public ViewModelBankList getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static RzpTurboUpiActionBar2Binding bind(@NonNull View view) {
    // Binds with the component from DataBindingUtil.getDefaultComponent(). view must be the root of an rzp_turbo_upi_action_bar2
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboUpiActionBar2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false through the component overload further down.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout parameters, following LayoutInflater's
   * rules.
   */
  @NonNull
  public static RzpTurboUpiActionBar2Binding inflate(@NonNull LayoutInflater inflater,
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
  public static RzpTurboUpiActionBar2Binding bind(@NonNull View view, @Nullable Object component) {
    return (RzpTurboUpiActionBar2Binding)bind(component, view, R.layout.rzp_turbo_upi_action_bar2);
  }

  /**
   * Inflates and binds in one step; the variables remain null until set.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboUpiActionBar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (RzpTurboUpiActionBar2Binding)inflateInternal(inflater, R.layout.rzp_turbo_upi_action_bar2, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form with root null and no attach.
   */
  @Deprecated
  @NonNull
  @SuppressWarnings("unchecked")
  public static RzpTurboUpiActionBar2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (RzpTurboUpiActionBar2Binding)inflateInternal(inflater, R.layout.rzp_turbo_upi_action_bar2, null, false, component);
  }
}
