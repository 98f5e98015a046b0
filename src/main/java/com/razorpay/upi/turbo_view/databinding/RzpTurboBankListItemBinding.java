/*
 * Wraps the bank-list item layout, exposing bankImage and the root container bankItem, and holds
 * the ModelBank variable that the layout binds. The static factories inflate or bind
 * R.layout.rzp_turbo_bank_list_item. Those without a component argument forward
 * DataBindingUtil.getDefaultComponent() to the overloads that take one. A subclass implements
 * setBank, which stores mBank and queues a rebind; getBank reads the field back.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.model.ModelBank;

public abstract class RzpTurboBankListItemBinding extends ViewDataBinding {
  public final AppCompatImageView bankImage;

  /**
   * This is the layout's root view; the implementation passes it from slot 0.
   */
  public final LinearLayout bankItem;

  /**
   * The bank last given to setBank, which the bind reads to fill the name text. It stays null
   * until set.
   */
  protected ModelBank mBank;

  protected RzpTurboBankListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView bankImage, LinearLayout bankItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bankImage = bankImage;
    this.bankItem = bankItem;
  }

  public static RzpTurboBankListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() as the component, the same as the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes this layout id maps to a binding of this type.
   */
  @Deprecated
  public static RzpTurboBankListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (RzpTurboBankListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_bank_list_item, root, attachToRoot, component);
  }

  public static RzpTurboBankListItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so a list adapter must attach the returned root itself.
   */
  @Deprecated
  public static RzpTurboBankListItemBinding inflate(LayoutInflater inflater,
      Object component) {
    return (RzpTurboBankListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rzp_turbo_bank_list_item, null, false, component);
  }

  /**
   * Reuses an inflated item view, which suits recycled list rows.
   */
  public static RzpTurboBankListItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RzpTurboBankListItemBinding bind(View view, Object component) {
    return (RzpTurboBankListItemBinding)bind(component, view, R.layout.rzp_turbo_bank_list_item);
  }

  /**
   * Implementations store the bank and schedule a rebind so the name text updates.
   */
  public abstract void setBank(ModelBank Bank);

  /**
   * Returns the stored reference as it is, which may be null before setBank is called.
   */
  public ModelBank getBank() {
    return mBank;
  }
}
