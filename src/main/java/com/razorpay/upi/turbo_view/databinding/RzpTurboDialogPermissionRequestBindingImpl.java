/*
 * Binds the permission-request dialog layout, whose only live data is a nested branding binding
 * placed inside the content container; the layout has no bound variables of its own. The public
 * constructor has mapBindings walk the inflated tree into a seven-slot array. The private
 * constructor then casts those slots into the parent's fields and registers the nested binding.
 * After that, the mDirtyFlags word drives invalidateAll, hasPendingBindings and executeBindings,
 * and each of those also forwards to the branding binding so both levels stay in step.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboDialogPermissionRequestBindingImpl extends RzpTurboDialogPermissionRequestBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots are used: 0 is the root, 1 the content container, 2 the included branding
        // layout, and 3 to 6 the views with ids listed below.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // The include is recorded under its parent slot 1 and lands in slot 2, so bindings[2]
        // holds a nested binding object rather than a plain view.
        sIncludes.setIncludes(1, new String[] {"rzp_turbo_branding"},
                new int[] {2}, new int[] {R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.ivWarningLogo, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.btnAllowPermissions, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootConstraintLayout;

    public RzpTurboDialogPermissionRequestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The casts in the private constructor depend on the slot order of the Object[7] that
        // mapBindings returns.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogPermissionRequestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: one observed field, the branding binding, which
        // onFieldChange sees as id 0.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[2]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // The parent class tracks the nested binding as local field 0 and reports its changes to
        // onFieldChange only after it is registered here.
        this.setContainedBinding(this.brandingLayout);
        this.llContent.setTag(null);
        this.rootConstraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootConstraintLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2L is flag 1, the whole-layout flag; it replaces any pending bits rather than
                // OR-ing into them.
                mDirtyFlags = 0x2L;
        }
        // Invalidating the child here means a single invalidateAll schedules work on both
        // bindings.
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
        // This binding's own flags can be clear while the child still owes work, so the child is
        // checked as well.
        if (brandingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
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
    private boolean onChangeBrandingLayout(com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Only a whole-binding change (BR._all) on the branding layout sets flag 0 and returns
        // true; any other field id returns false and marks nothing.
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
            // The flags are cleared under the lock before the child runs, so a change flagged
            // during the child's pass leaves a fresh bit for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
