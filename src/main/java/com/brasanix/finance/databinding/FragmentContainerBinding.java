/*
 * Abstract base for a binding whose layout holds a FragmentContainerView; ActivityFinanceBinding
 * supplies that view from slot 1 of its mapped views.
 */
package com.brasanix.finance.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

public abstract class FragmentContainerBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView container;

  protected FragmentContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView container) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once and final; callers read it to host fragments.
    this.container = container;
  }
}
