/*
 * Binds a layout whose only tracked view is its root ConstraintLayout, with no variables, includes
 * or observed fields. One dirty bit stands for a pending rebind. invalidateAll sets it when the
 * constructor runs, executeBindings clears it, and hasPendingBindings reads it.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public final class TurboRootBinding extends TurboRootBindingBase {

  public long dirtyFlags = -1L;
  public TurboRootBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    // The 1 is the array size, holding only the root at slot 0. The two null arguments mean there
    // are no includes and no id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }
  public TurboRootBinding(DataBindingComponent bindingComponent, View root
      , Object[] bindings) {
      super(bindingComponent, root
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
      );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
      boolean variableSet = true;
      return variableSet;
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        dirtyFlags = 0;
    }
  }
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
