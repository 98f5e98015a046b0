/*
 * Binds the bank list item layout, which has no data variables, to its views. The id table and
 * mapBindings gather the views into an array, and the constructor passes selected entries to the
 * base binding. A single dirty bit tracks whether a rebind is pending: invalidateAll sets it and
 * schedules a rebind, executeBindings clears it, and hasPendingBindings reads it, each under the
 * object's lock.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.razorpay.upi.turbo_view.R;

public final class TurboBankItemBinding extends ListItemBinding {

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root view, so
   * these run from 1 to 7 and the array holds 8 entries.
   */
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.cvLogo, 1);
    sViewsWithIds.put(R.id.ivLogo, 2);
    sViewsWithIds.put(R.id.llBank, 3);
    sViewsWithIds.put(R.id.tvBankName, 4);
    sViewsWithIds.put(R.id.tvAccNumber, 5);
    sViewsWithIds.put(R.id.ivUPILogo, 6);
    sViewsWithIds.put(R.id.ivCheck, 7);
  }
  /**
   * Starts with every bit set, and the constructor's call to invalidateAll then narrows it to 0x1.
   */
  public long dirtyFlags = -1L;
  public TurboBankItemBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }
  public TurboBankItemBinding(DataBindingComponent bindingComponent, View root
      , Object[] bindings) {
      super(bindingComponent, root
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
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
