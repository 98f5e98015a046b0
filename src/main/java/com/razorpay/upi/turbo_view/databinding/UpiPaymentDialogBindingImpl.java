/*
 * Concrete binding for the UPI payment dialog. The constructor maps the inflated tree into nine
 * slots, hands six of them to the abstract parent as typed fields, and registers the branding
 * include as a child. Invalidation, pending checks, the lifecycle owner and the bind pass are
 * forwarded to the branding binding. dirtyFlags, guarded by this object's lock, holds only this
 * binding's own state.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public final class UpiPaymentDialogBindingImpl extends UpiPaymentDialogBinding {
    public static final ViewDataBinding.IncludedLayouts
            sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots: 0 is the root, 1 the root layout holding the branding include in slot 2, and
        // 3 to 8 the id-tagged views listed below.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(
                1,
                new String[] {"rzp_turbo_branding"},
                new int[] {2},
                new int[] {R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.tvHeading, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.rvVpas, 6);
        sViewsWithIds.put(R.id.btnPay, 7);
        sViewsWithIds.put(R.id.tvAddAnotherBank, 8);
    }
    /**
     * Every bit starts set, so the binding reads as pending until the constructor's invalidateAll
     * sets it to 0x2.
     */
    public long dirtyFlags = -1L;

    /**
     * Inflation entry point: mapBindings fills the nine-slot array that the other constructor
     * casts by index.
     */
    public UpiPaymentDialogBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent,
                root,
                mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
  public UpiPaymentDialogBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
      // Each cast takes a fixed slot: for example, payButton comes from slot 7 (btnPay),
      // addAnotherBankText from slot 8 and descriptionText from slot 5 (tvDescription), so
      // changing the static table requires changing these casts too.
      super(bindingComponent, root, (BrandingBaseBinding) bindings[2]
                , (RZPLoadingButton) bindings[7]
                , (LinearLayoutCompat) bindings[1]
                , (RecyclerView) bindings[6]
                , (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[5]
                );
    // Registers the branding include as a child so it is rebound together with this binding.
    setContainedBinding(this.brandingBinding);
    // Clears the tags used to locate these views during mapping, before setRootTag links root to
    // this binding.
    this.rootLayout.setTag(null);
    final ConstraintLayout _binding_parent = (ConstraintLayout) bindings[0];
    _binding_parent.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // 0x2 marks a full invalidate, and only onFieldChange sets 0x1; the child is invalidated
        // outside the lock before a rebind is scheduled.
        dirtyFlags = 0x2L;
    }
    brandingBinding.invalidateAll();
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    // Own flags are read under the lock, then the branding child without it; pending work in
    // either one gives true.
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
  public final boolean setVariable(int variableId, Object variable) {
    // Accepts any id and value, stores nothing and reports true.
    boolean variableSet = true;
        return variableSet;
  }

  @Override
  public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    brandingBinding.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0 is handled, with the object treated as the branding binding; other ids
    // return false.
    switch (localFieldId) {
      case 0 :
        return innerDeleteVPAs((BrandingBaseBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Field id 0 sets bit 0x1 and returns true; any other field id changes nothing and returns
   * false.
   */
  private boolean innerDeleteVPAs(BrandingBaseBinding InnerDeleteVPAs, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      // Flags are cleared before the child binds, so a change during that bind marks this binding
      // dirty again.
      this.dirtyFlags = 0;
    }
    ViewDataBinding.executeBindingsOn(brandingBinding);
  }

}
