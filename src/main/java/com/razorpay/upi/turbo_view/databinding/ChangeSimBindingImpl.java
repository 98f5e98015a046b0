/*
 * Binds the change-SIM layout, which embeds the branding layout, and keeps the outer and embedded
 * bindings in step. Invalidation, the pending check, lifecycle ownership and the binding pass each
 * also reach includedBranding. onFieldChange turns a whole-object change from it into the 0x1
 * dirty bit.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.R;

public final class ChangeSimBindingImpl extends ChangeSimBinding  {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        // The view at slot 1, contentLayout, includes the branding layout, and that layout's
        // binding is placed at slot 2. IncludedLayouts(8) matches the 8 slots passed to
        // mapBindings.
        sIncludes.setIncludes(1
            , new String[] {"rzp_turbo_branding"}
            , new int[] {2}
            , new int[] {com.razorpay.upi.turbo_view.R.layout.rzp_turbo_branding});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.tvHeading, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.btnChangeBank, 6);
        sViewsWithIds.put(R.id.btnChangeSim, 7);
    }

    public ChangeSimBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ChangeSimBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            );
        // Makes this binding the container of includedBranding, so a rebind request from the child
        // is routed through this binding.
        setContainedBinding(this.includedBranding);
        this.contentLayout.setTag(null);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites any pending bits with 0x2, a bit apart from the 0x1 included-branding
                // flag, before the child is invalidated as well.
                mDirtyFlags = 0x2L;
        }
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
        // The parent counts as pending when only the included binding has work, for example after
        // the child alone was invalidated.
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
        // Passed on so the included binding observes with the same owner as this one.
        includedBranding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
                    // Marks the included binding dirty. Returning true reports that a rebind is
                    // needed.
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
        // Runs after the flags are cleared, so the child's pending bindings execute within this
        // same pass.
        executeBindingsOn(includedBranding);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    // flag 0 (0x1L): includedBranding
}
