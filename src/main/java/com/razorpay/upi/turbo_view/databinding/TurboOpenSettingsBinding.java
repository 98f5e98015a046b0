/*
 * Binds the open-settings dialog layout, whose container at slot 1 includes a branding layout
 * bound at slot 2. Two dirty bits are kept: 0x1 when the branding child reports a change, and 0x2
 * for a full refresh set by invalidateAll. Invalidation, the pending check, the lifecycle owner
 * and binding execution are each passed on to the branding child after this binding handles its
 * own part.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class TurboOpenSettingsBinding extends TurboOpenSettingsBindingBase {

  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Size 8 matches the bindings array from mapBindings. There is only one include, the branding
    // layout, placed at slot 2 under the parent at slot 1.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(1, 
            new String[] {"rzp_turbo_branding"},
            new int[] {2},
            new int[] {R.layout.rzp_turbo_branding});
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.solidLine, 3);
    sViewsWithIds.put(R.id.ivWarningLogo, 4);
    sViewsWithIds.put(R.id.tvHeading, 5);
    sViewsWithIds.put(R.id.tvSteps, 6);
    sViewsWithIds.put(R.id.btnOpenSettings, 7);
  }
  public long dirtyFlags = -1L;
  public TurboOpenSettingsBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  public TurboOpenSettingsBinding(DataBindingComponent bindingComponent, View root
      , Object[] bindings) {
      super(bindingComponent, root
      , (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[2]
      , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
      );
    // Makes the branding child forward its rebind requests to this binding instead of scheduling
    // its own.
    setContainedBinding(this.brandingBinding);
    this.container.setTag(null);
    ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-refresh bit. The branding bit 0x1 is set only by onChangeBranding.
        dirtyFlags = 0x2L;
    }
    brandingBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    if (brandingBinding.hasPendingBindings()) {
        return true;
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
    // localFieldId 0 is the single tracked field, the branding include, which matches the count of
    // 1 that the base passes up.
    switch (localFieldId) {
        case 0 :
            return onChangeBranding((com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) object, fieldId);
    }
    return false;
  }
  // field id 0 is BR._all
  private boolean onChangeBranding(com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding Branding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              dirtyFlags |= 0x1L;
          }
          return true;
    }
      return false;
  }

  @Override
  public final void setLifecycleOwner(@androidx.annotation.Nullable LifecycleOwner lifecycleOwner) {
      super.setLifecycleOwner(lifecycleOwner);
      brandingBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        // Cleared before running the child so that a change reported during that run marks the
        // flags again rather than being lost.
        dirtyFlags = 0;
    }
    executeBindingsOn(brandingBinding);
  }
  /* flag mapping
      flag 0 (0x1L): branding
      flag 1 (0x2L): null
    flag mapping end*/
}
