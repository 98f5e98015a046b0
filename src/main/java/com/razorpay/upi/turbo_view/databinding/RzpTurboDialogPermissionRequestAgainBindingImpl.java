/*
 * Places the permission-request-again dialog's views into the parent's fields and keeps the
 * included branding binding in step with this one. mapBindings fills an 8-slot array from the id
 * table and the include table. The constructor then marks the branding binding as contained and
 * invalidates everything. mDirtyFlags uses bit 1 (0x2) for a full invalidation and bit 0 (0x1) for
 * a whole-object change of the branding binding. A bind pass clears both bits and then executes
 * the branding binding. Lifecycle owner, invalidation and pending checks all reach the branding
 * binding as well.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboDialogPermissionRequestAgainBindingImpl extends RzpTurboDialogPermissionRequestAgainBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eight slots in all; the include hangs off slot 1, the LinearLayoutCompat, and its
        // binding fills slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(
            1
            , new String[] {"rzp_turbo_branding"}
            , new int[] {2}
            , new int[] {com.razorpay.upi.turbo_view.R.layout.rzp_turbo_branding});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 3 to 7 are found by id; slot 0 is the root, and slots 1 and 2 come from the
        // include table.
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.ivWarningLogo, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.btnAllowPermissions, 6);
        sViewsWithIds.put(R.id.tvNotNow, 7);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public RzpTurboDialogPermissionRequestAgainBindingImpl(DataBindingComponent bindingComponent,
            View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogPermissionRequestAgainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1, for the branding binding observed as field 0.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[2]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            );
        setContainedBinding(this.brandingLayout);
        // The include's host view was tagged for lookup, and the tag is cleared after mapping.
        this.llContent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses 0x2 rather than 0x1 because bit 0 belongs to branding changes, so a full
                // refresh uses bit 1.
                mDirtyFlags = 0x2L;
        }
        brandingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // This binding's own flags are checked first under the lock; the nested binding is queried
        // outside it.
        if (brandingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the branding binding observes with the same lifecycle as this one.
        brandingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBrandingLayout((com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingLayout(RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Any field id other than BR._all is ignored and reported as unhandled.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are zeroed before the nested pass, so a change arriving during that pass marks the
        // binding dirty again.
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
    flag mapping end*/
}
