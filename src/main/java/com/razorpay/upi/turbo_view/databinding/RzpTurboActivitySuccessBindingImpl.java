/*
 * Implements the success-layout binding. Its constructor locates every view in one mapBindings
 * pass, makes the included branding binding a child, and queues a first bind. Pending work is kept
 * as bits in mDirtyFlags, which is only touched under this object's monitor. invalidateAll and
 * onFieldChange set bits, requestRebind schedules executeBindings, and executeBindings clears
 * them. The layout declares no variables, so a bind only clears the flags and runs the branding
 * child's own pending bindings.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboActivitySuccessBindingImpl extends RzpTurboActivitySuccessBinding {

    /**
     * sIncludes records one include under root index 0 whose binding fills slot 1. sViewsWithIds
     * gives slots 2 to 5 to the views with ids, so mapBindings needs an array of 6.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(
            0, new String[] {"rzp_turbo_branding"}, new int[] {1}, new int[] {R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivAnimation, 2);
        sViewsWithIds.put(R.id.tvPaymentStatus, 3);
        sViewsWithIds.put(R.id.tvPaymentDescription, 4);
        sViewsWithIds.put(R.id.btnDone, 5);
    }
    // views
    private final ConstraintLayout mboundView0;

    public RzpTurboActivitySuccessBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root once and fills a 6-slot array according to the two tables
        // above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RzpTurboActivitySuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves slot 0 for observing brandingLayout, which matches
        // case 0 in onFieldChange. Arguments are picked by slot: tvPaymentStatus is slot 3 and
        // tvPaymentDescription is slot 4, so they are passed in the opposite order to their slot
        // numbers.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[1]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        // Makes brandingLayout a child of this binding, so the child's rebind requests are routed
        // through this one.
        setContainedBinding(this.brandingLayout);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the marker tag that mapping relied on, leaving the root's tag unused.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so that later bind or lookup calls on that view find it.
        setRootTag(root);
        // Queues the first bind; without it the included branding views would wait until something
        // else invalidated them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the catch-all bit from the flag mapping. Assigning it instead of OR-ing
                // drops the finer bits, because a full bind covers them.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated as well so that a full rebind also refreshes the included
        // views.
        brandingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The binding counts as pending if either this binding or the branding child still has
            // unapplied changes.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (brandingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any variable id and returns true without storing anything, because the layout
        // has no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Passes the same owner to the included binding so both follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        brandingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the branding binding; any other slot reports no change and triggers no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeBrandingLayout((com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingLayout(com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1. Other field ids return false, so they
        // schedule nothing.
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
            // The flags are cleared without being read because no expression in this layout
            // depends on them.
            mDirtyFlags = 0;
        }
        // Runs the branding child's bindings now so the included views are current when this
        // method returns.
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
