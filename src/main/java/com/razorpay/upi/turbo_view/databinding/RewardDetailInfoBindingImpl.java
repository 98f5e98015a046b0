/*
 * Binds the reward-detail layout and its embedded branding layout as one unit. Construction maps
 * ten slots, wires the included binding as a child, then invalidates both. Later invalidation, the
 * pending check, the lifecycle owner and the binding pass all reach includedBranding too. A
 * whole-object change from the child on local field 0 sets the 0x1 bit, which the next pass
 * clears.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.R;

public final class RewardDetailInfoBindingImpl extends RewardDetailInfoBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        // Slot 1, llContent, contains the branding include, whose binding occupies slot 2. The
        // remaining ids take slots 3 to 9, giving the ten slots used by IncludedLayouts(10) and
        // mapBindings.
        sIncludes.setIncludes(1
            , new String[] {"rzp_turbo_branding"}
            , new int[] {2}
            , new int[] {com.razorpay.upi.turbo_view.R.layout.rzp_turbo_branding});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.btnClose, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.tvDescription, 6);
        sViewsWithIds.put(R.id.tvTermsAndCondition, 7);
        sViewsWithIds.put(R.id.tvTermsAndConditionDetails, 8);
        sViewsWithIds.put(R.id.btnOkay, 9);
    }

    public RewardDetailInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public RewardDetailInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The close icon comes from slot 4, the R.id.btnClose entry, and btnOkay from slot 9; the
        // parent receives them in its own parameter order.
        super(bindingComponent, root
            , (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[9]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            );
        // Registers this binding as the container of the branding binding, so rebind requests
        // raised by the child are routed through here.
        setContainedBinding(this.includedBranding);
        this.llContent.setTag(null);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Called after setting 0x2, so both this binding and the child are marked before
        // requestRebind schedules the pass.
        includedBranding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Example: if only the branding binding was invalidated, mDirtyFlags is 0 but this still
        // returns true.
        if (includedBranding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includedBranding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is observed, so any other id falls through to false.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedBranding((com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedBranding(com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding IncludedBranding, int fieldId) {
        // field id 0 stands for a change of all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Executed after clearing this binding's flags, so the child's pending work runs inside
        // this pass.
        executeBindingsOn(includedBranding);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    // flag 0 (0x1L): includedBranding
}
