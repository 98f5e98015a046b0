/*
 * Binds the consent dialog layout, which nests a consent message header and a branding strip
 * inside the container at slot 1. The constructor maps the views, registers both child bindings
 * and marks everything dirty. dirtyFlags uses 0x1 for a consent message change, 0x2 for a branding
 * change and 0x4 for a full refresh. onFieldChange sets the first two and invalidateAll sets the
 * third, while executeBindings clears all of them and then runs the children.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class TurboConsentBinding extends SectionBinding {

  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Sized 8 to match the bindings array. The includes sit under slot 1, and their bindings fill
    // slot 2 (consent message) and slot 3 (branding), which is where the constructor reads them.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
    sIncludes.setIncludes(1, 
            new String[] {"rzp_turbo_consent_message", "rzp_turbo_branding"},
            new int[] {2, 3},
            new int[] {R.layout.rzp_turbo_consent_message,
                R.layout.rzp_turbo_branding});
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.solidLine, 4);
    sViewsWithIds.put(R.id.ivWarningLogo, 5);
    sViewsWithIds.put(R.id.tvHeading, 6);
    sViewsWithIds.put(R.id.btnAllowPermissions, 7);
  }
  public long dirtyFlags = -1L;
  public TurboConsentBinding(DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  public TurboConsentBinding(DataBindingComponent bindingComponent, View root
      , Object[] bindings) {
      super(bindingComponent, root
      , (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[3]
      , (com.razorpay.upi.turbo_view.databinding.ConsentBaseBinding) bindings[2]
      , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
      );
    // Links each child to this binding so that a rebind requested by either child is forwarded
    // here.
    setContainedBinding(this.brandingBinding);
    setContainedBinding(this.headerBinding);
    this.contentLayout.setTag(null);
    ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Replaces the bits rather than ORing them in, because a full refresh covers both
        // per-child bits.
        dirtyFlags = 0x4L;
    }
    headerBinding.invalidateAll();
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
    // Own flags are clear at this point, so the answer rests on the children. For example, an
    // unexecuted branding change makes this return true.
    if (headerBinding.hasPendingBindings()) {
        return true;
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
    // localFieldId 0 is the consent message and 1 is the branding include. Any other id is not
    // tracked and returns false.
    switch (localFieldId) {
        case 0 :
            return onChangeConsentMessage(fieldId);
        case 1 :
            return onChangeBranding((com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) object, fieldId);
    }
    return false;
  }
  // field id 0 is BR._all
  public final boolean onChangeConsentMessage(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              // Only fieldId 0, a notice that every property changed, sets bit 0x1. Other ids
              // leave the flags unchanged and return false.
              dirtyFlags |= 0x1L;
          }
          return true;
    }
      return false;
  }
  private boolean onChangeBranding(com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding Branding, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              dirtyFlags |= 0x2L;
          }
          return true;
    }
      return false;
  }

  @Override
  public final void setLifecycleOwner(@androidx.annotation.Nullable LifecycleOwner lifecycleOwner) {
      super.setLifecycleOwner(lifecycleOwner);
      headerBinding.setLifecycleOwner(lifecycleOwner);
      brandingBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        // Flags are cleared before the children run, so a change reported while they execute sets
        // a bit again and is picked up on the next pass.
        dirtyFlags = 0;
    }
    executeBindingsOn(headerBinding);
    executeBindingsOn(brandingBinding);
  }
  /* flag mapping
      flag 0 (0x1L): consentMessage
      flag 1 (0x2L): branding
      flag 2 (0x4L): null
    flag mapping end*/
}
