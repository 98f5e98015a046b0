/*
 * Binds the set-PIN bank account layout. The constructor maps the inflated view tree into an
 * eight-slot array, passes the content container and the warning binding to the base class, and
 * keeps the branding include as its own child binding. Invalidation, pending checks, the lifecycle
 * owner and the bind pass each fan out to the two nested bindings. dirtyFlags, guarded by this
 * object's lock, tracks only this binding's own state.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class BankAccountSetPinBindingImpl extends InnerContentBaseBinding {
    public static final ViewDataBinding.IncludedLayouts
        sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots: 0 is the root ConstraintLayout, 1 the content container, 2 and 3 the two
        // includes, and 4 to 7 the id-tagged views listed below.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // Both includes sit inside slot 1, with the item layout in slot 2 and branding in slot 3;
        // the constructor's casts by index depend on this order.
        sIncludes.setIncludes(
            1,
            new String[] {"rzp_turbo_bank_account_item", "rzp_turbo_branding"},
            new int[] {2, 3},
            new int[] {R.layout.rzp_turbo_bank_account_item, R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.tvDescription, 6);
        sViewsWithIds.put(R.id.btnSetPin, 7);
    }
    /**
     * Starts with every bit set, so the binding reads as pending until invalidateAll in the
     * constructor narrows it to 0x2.
     */
    public long dirtyFlags = -1L;
    public final BrandingBaseBinding mboundView01;

    /**
     * Inflation entry point: mapBindings walks root and fills the eight-slot array that the other
     * constructor then casts by index.
     */
    public BankAccountSetPinBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public BankAccountSetPinBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayoutCompat) bindings[1]
            , (TurboBankWarningBindingBase) bindings[2]
            );
        // Clears the tags used to find these views during mapping; setRootTag below then links
        // root to this binding.
        this.contentLayout.setTag(null);
        final ConstraintLayout _binding_parent = (ConstraintLayout) bindings[0];
        _binding_parent.setTag(null);
        this.mboundView01 = (BrandingBaseBinding) bindings[3];
        // Registering both nested bindings makes them children of this one for rebinding and
        // lifecycle handling.
        setContainedBinding(this.mboundView01);
        setContainedBinding(innerBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // 0x2 is the bit for a full invalidate, while 0x1 comes only from onFieldChange; the
        // children are invalidated after the lock is released, and requestRebind then schedules a
        // bind pass.
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
        innerBinding.invalidateAll();
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (innerBinding.hasPendingBindings()) {
            return true;
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        innerBinding.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return innerListBankAccount((TurboBankWarningBindingBase) object, fieldId);
        }
        return false;
    }
    /**
     * A change with field id 0 sets bit 0x1 and returns true; any other field id is ignored and
     * returns false.
     */
    private boolean innerListBankAccount(TurboBankWarningBindingBase InnerListBankAccount, int fieldId) {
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
            this.dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(innerBinding);
        ViewDataBinding.executeBindingsOn(mboundView01);
    }

}
