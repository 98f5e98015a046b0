/*
 * Binds the bank warning row layout, which has no data variables. mapBindings collects its views
 * into an 11-slot array, and the logo, warning icon, account number, bank name and warning texts
 * are handed to the base class. One dirty bit tracks a pending rebind: invalidateAll sets it,
 * executeBindings clears it and hasPendingBindings reads it, each under the object's lock.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.razorpay.upi.turbo_view.R;

public final class TurboBankWarningBinding extends TurboBankWarningBindingBase {

  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.cvLogo, 1);
    sViewsWithIds.put(R.id.ivLogo, 2);
    sViewsWithIds.put(R.id.llBank, 3);
    sViewsWithIds.put(R.id.tvBankName, 4);
    sViewsWithIds.put(R.id.tvAccountNumber, 5);
    sViewsWithIds.put(R.id.ivUPILogo, 6);
    sViewsWithIds.put(R.id.llWarning, 7);
    sViewsWithIds.put(R.id.ivWarning, 8);
    sViewsWithIds.put(R.id.tvWarning, 9);
    sViewsWithIds.put(R.id.ivArrow, 10);
  }
  public long dirtyFlags = -1L;
  public TurboBankWarningBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    // Size 11 covers the root at slot 0 plus the ten id slots 1 to 10 above. The null means this
    // layout includes no other layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
  }
  public TurboBankWarningBinding(DataBindingComponent bindingComponent, View root
      , Object[] bindings) {
      super(bindingComponent, root
      , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
      , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
      );
    ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
    // Records this binding on the root view so it can be looked up from that view later.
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
