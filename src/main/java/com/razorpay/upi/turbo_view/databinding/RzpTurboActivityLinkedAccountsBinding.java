/*
 * Declares the typed handle for the linked-accounts layout: six final view references set once by
 * the constructor, plus static factories. The inflate overloads without a component fill in the
 * library's default component and delegate to the deprecated overloads, which call inflateInternal
 * with this layout's id. bind does the same for a view tree that is already inflated. A concrete
 * subclass supplies the actual views by casting its mapped slots.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.R;

public abstract class RzpTurboActivityLinkedAccountsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clAccounts;

  @NonNull
  public final LinearLayout llAddAccount;

  @NonNull
  public final LinearLayout llNoAccountLinked;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvLinkedAccounts;

  @NonNull
  public final View toolbar;

  /**
   * The _localFieldCount tells the base class how many observable fields to track; the subclass
   * passes 0.
   */
  protected RzpTurboActivityLinkedAccountsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout clAccounts, LinearLayout llAddAccount,
      LinearLayout llNoAccountLinked, ProgressBar progress, RecyclerView rvLinkedAccounts,
      View toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clAccounts = clAccounts;
    this.llAddAccount = llAddAccount;
    this.llNoAccountLinked = llNoAccountLinked;
    this.progress = progress;
    this.rvLinkedAccounts = rvLinkedAccounts;
    this.toolbar = toolbar;
  }

  @NonNull
  public static RzpTurboActivityLinkedAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument overload with no parent, so the result is not attached
    // anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RzpTurboActivityLinkedAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RzpTurboActivityLinkedAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root; otherwise root, if given, only
    // supplies layout parameters.
    return ViewDataBinding.<RzpTurboActivityLinkedAccountsBinding>inflateInternal(inflater, R.layout.rzp_turbo_activity_linked_accounts, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static RzpTurboActivityLinkedAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RzpTurboActivityLinkedAccountsBinding>inflateInternal(inflater, R.layout.rzp_turbo_activity_linked_accounts, null, false, component);
  }

  public static RzpTurboActivityLinkedAccountsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboActivityLinkedAccountsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout; the cast assumes the binding returned
    // belongs to that layout id.
    return (RzpTurboActivityLinkedAccountsBinding)bind(component, view, R.layout.rzp_turbo_activity_linked_accounts);
  }
}
