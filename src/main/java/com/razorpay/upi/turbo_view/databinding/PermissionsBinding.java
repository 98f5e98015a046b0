/*
 * Binds the permissions prompt from an eight-slot layout. The root is slot 0, a content layout is
 * slot 1 with the branding layout included into it at slot 2, and slots 3 to 7 come from the id
 * table. Only the branding include and the content layout reach the superclass fields.
 * invalidateAll sets 0x2 and a change reported by the branding binding sets 0x1. executeBindings
 * clears the mask, then runs the branding binding's pending bindings; invalidation and the
 * lifecycle owner are forwarded to it too.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class PermissionsBinding extends ContentBinding {

    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts =
            new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
    public static final SparseIntArray viewsWithIds;
    public long dirtyFlags = -1;

    static {
        // the branding layout is included into the content layout at index 1
        includedLayouts.setIncludes(1, new String[]{"rzp_turbo_branding"}, new int[]{2},
                new int[]{R.layout.rzp_turbo_branding});
        viewsWithIds = new SparseIntArray();
        // Slots 3 to 7 are located by id; slots 0 to 2 come from the root, the content layout and
        // the include.
        viewsWithIds.put(R.id.solidLine, 3);
        viewsWithIds.put(R.id.ivWarningLogo, 4);
        viewsWithIds.put(R.id.tvHeading, 5);
        viewsWithIds.put(R.id.btnAllowPermissions, 6);
        viewsWithIds.put(R.id.tvNotNow, 7);
    }

    public PermissionsBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts, viewsWithIds));
    }
    public PermissionsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (BrandingBaseBinding) bindings[2], (LinearLayoutCompat) bindings[1]
        );
        setContainedBinding(brandingBinding);
        // Clears the tag that let mapBindings locate the content layout, as the next line does for
        // the root.
        this.contentLayout.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the mask to 0x2 so the first pass binds, replacing the initial -1.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        brandingBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Falls through to the child only when this binding's mask is clear.
        if (brandingBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        if (localFieldId != 0) {
            return false;
        }
        BrandingBaseBinding changedBinding = (BrandingBaseBinding) object;
        if (fieldId == 0) {
            synchronized (this) {
                // The OR keeps any pending 0x2, so construction followed by one branding change
                // leaves 0x3.
                dirtyFlags |= 0x1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // Runs after the clear, so the branding binding's own pending work is done in the same
        // pass.
        androidx.databinding.ViewDataBinding.executeBindingsOn(brandingBinding);
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same lifecycle owner as this one.
        brandingBinding.setLifecycleOwner(lifecycleOwner);
    }
}
