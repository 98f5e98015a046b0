/*
 * Concrete binding for the mobile number layout, whose only dynamic part is the included branding
 * layout. It maps eight views, links the branding binding as a child, and passes invalidation,
 * pending checks, execution and the lifecycle owner on to it. Its own dirty bits are set by
 * invalidateAll and by branding changes, and executeBindings just clears them before binding the
 * child.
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

public final class MobileNumberBinding extends AbstractMobileNumberBinding {
    /**
     * Eight view slots; slot 1, the container, hosts the branding include, whose binding goes to
     * slot 2.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(8);
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(1, new String[]{"rzp_turbo_branding"}, new int[]{2}, new int[]{R.layout.rzp_turbo_branding});
        // Slots 3 to 7 map the remaining view ids, such as etMobileNumber at 6; the constructor
        // passes none of them on.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.tvHeading, 4);
        sViewsWithIds.put(R.id.tilMobileNumber, 5);
        sViewsWithIds.put(R.id.etMobileNumber, 6);
        sViewsWithIds.put(R.id.btnNext, 7);
    }

    public long dirtyFlags = -1;

    public MobileNumberBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public MobileNumberBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, (BrandingBaseBinding) bindings[2],
                (LinearLayoutCompat) bindings[1]);
        // Makes the branding binding a child, so its rebind requests go through this one.
        setContainedBinding(this.brandingBinding);
        this.container.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The value 2 marks a full invalidation; branding changes set bit 0x1 instead.
            dirtyFlags = 2;
        }
        this.brandingBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Also pending when the branding binding still has work, even if this binding is clean.
        return this.brandingBinding.hasPendingBindings();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.brandingBinding);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id without storing it.
        return true;
    }

    @Override
    public final boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeBrandingBinding((BrandingBaseBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBrandingBinding(BrandingBaseBinding object, int fieldId) {
        // field id 0 means any property of the included binding changed
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            // Returning true tells the framework that a rebind is needed.
            return true;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.brandingBinding.setLifecycleOwner(lifecycleOwner);
    }
}
