/*
 * Concrete binding for the bank accounts list layout. The constructor maps the inflated tree into
 * seven slots, passes the branding include and accounts container to the abstract parent, and
 * registers the branding binding as a child. No variables are bound here; invalidation, pending
 * checks, the lifecycle owner and the bind pass are forwarded to the branding binding. dirtyFlags,
 * guarded by this object's lock, tracks only this binding's own state.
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

public final class BankAccountsListBindingImpl extends BankAccountsListBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Seven slots: 0 is the root, 1 the accounts container holding the branding include in
        // slot 2, and 3 to 6 the id-tagged views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(
                1,
                new String[]{"rzp_turbo_branding"},
                new int[]{2},
                new int[]{R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.tvHeading, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.rvBankAccounts, 6);
    }

    /**
     * Every bit starts set, so the binding reads as pending until the constructor's invalidateAll
     * narrows it to 0x2.
     */
    public long dirtyFlags = -1L;

    /**
     * Inflation entry point: mapBindings fills the seven-slot array that the other constructor
     * casts by index.
     */
    public BankAccountsListBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent,
                root,
                mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public BankAccountsListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes brandingBinding and slot 1 becomes bankAccountsContainer; these casts
        // rely on the slot layout fixed in the static block.
        super(
                bindingComponent,
                root,
                (BrandingBaseBinding) bindings[2]
                , (LinearLayoutCompat) bindings[1]
        );
        // The child is registered before invalidateAll below, which also invalidates it.
        setContainedBinding(this.brandingBinding);
        // Clears the tags used to locate these views during mapping, before setRootTag links root
        // to this binding.
        this.bankAccountsContainer.setTag(null);
        final ConstraintLayout _binding_parent = (ConstraintLayout) bindings[0];
        _binding_parent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // 0x2 marks a full invalidate, and 0x1 comes only from a field change; the child is
        // invalidated outside the lock and a rebind is then scheduled.
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        brandingBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // This binding's own flags are checked under the lock, then the branding child without it;
        // either one being dirty gives true.
        synchronized (this) {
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
        // Takes any id and value, keeps nothing and always reports true.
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
        // Only local field 0 is handled; it is treated as the branding binding, and other ids
        // return false.
        switch (localFieldId) {
            case 0:
                return innerListBankAccount((BrandingBaseBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 sets bit 0x1 and reports the change; any other field id leaves the flags alone
     * and returns false.
     */
    private boolean innerListBankAccount(BrandingBaseBinding InnerListBankAccount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Flags are reset first, so a change made while the child binds leaves this binding dirty
        // again.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(brandingBinding);
    }

}
