/*
 * Binding for the activity_finance layout, which has no variables. mapBindings fills two slots:
 * slot 0 is the root ConstraintLayout, and slot 1 is the FragmentContainerView with containerId,
 * handed to FragmentContainerBinding. A single dirty bit tracks whether a rebind is pending, and
 * executeBindings only clears it.
 */
package com.brasanix.finance.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

public class ActivityFinanceBinding extends FragmentContainerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Registers the view with containerId for slot 1; the constructor's cast of bindings[1]
    // depends on this index.
    sViewsWithIds.put(com.brasanix.finance.ViewIds.containerId, 1);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Starts with every bit set; the constructor's invalidateAll immediately narrows it to the
   * single bit 0x1.
   */
  private long dirtyFlags = -1L;

  public ActivityFinanceBinding(DataBindingComponent bindingComponent, @NonNull View root) {
    // The 2 is the size of the bindings array: the root plus the container.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ActivityFinanceBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (FragmentContainerView) bindings[1]
      );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Tags the root with this binding once the layout tag on the root is cleared.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    // Schedules a rebind, which ends in executeBindings clearing dirtyFlags.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    // Returns true for any variable id and stores nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are watched, so a field change never requests a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
