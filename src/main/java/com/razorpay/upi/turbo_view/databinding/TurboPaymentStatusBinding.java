/*
 * Binds the payment status screen. Its root includes a branding layout at slot 1, and its ids map
 * the animation image, the status and description texts and the done button to slots 2 to 5. Bit
 * 0x1 records a change in the branding child and bit 0x2 a full refresh. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each handle this binding's own flags
 * and then the branding child.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class TurboPaymentStatusBinding extends SuccessBinding {

  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Size 6 matches the 6-slot bindings array. The include's parent is slot 0, the root itself,
    // unlike the dialog layouts here, whose includes sit under slot 1.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
    sIncludes.setIncludes(0, 
            new String[] {"rzp_turbo_branding"},
            new int[] {1},
            new int[] {R.layout.rzp_turbo_branding});
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.ivAnimation, 2);
    sViewsWithIds.put(R.id.tvPaymentStatus, 3);
    sViewsWithIds.put(R.id.tvPaymentDescription, 4);
    sViewsWithIds.put(R.id.btnDone, 5);
  }
  public long dirtyFlags = -1L;
  public TurboPaymentStatusBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  public TurboPaymentStatusBinding(DataBindingComponent bindingComponent, View root
      , Object[] bindings) {
      super(bindingComponent, root
      , (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[1]
      , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[5]
      , (android.widget.ImageView) bindings[2]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
      , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
      );
    // Makes the branding child route its rebind requests through this binding.
    setContainedBinding(this.brandingBinding);
    ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Sets only the full-refresh bit, which clears any branding bit, then invalidates the
        // child as well so both rebind on the next pass.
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
    // Own flags are clear at this point, so a pending rebind inside the branding child still
    // counts. For example, branding that was invalidated but not yet executed makes this return
    // true.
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
    switch (localFieldId) {
        case 0 :
            return onChangeBranding((com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) object, fieldId);
    }
    return false;
  }
  // field id 0 is BR._all
  private boolean onChangeBranding(com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding Branding, int fieldId) {
    // Only fieldId 0, meaning all properties changed, sets bit 0x1. For example, fieldId 0 on
    // flags 0x0 gives 0x1 and returns true, while any other id returns false and leaves the flags
    // unchanged.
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
        dirtyFlags = 0;
    }
    executeBindingsOn(brandingBinding);
  }
  /* flag mapping
      flag 0 (0x1L): branding
      flag 1 (0x2L): null
    flag mapping end*/
}
