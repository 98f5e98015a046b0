/*
 * Builds the manage-account binding over a RelativeLayout root whose ConstraintLayout child holds
 * an included branding layout. mapBindings fills thirty-six slots from the include table and the
 * id table. The constructor casts them into the parent, registers the branding binding as a child,
 * and sets the dirty flags. Invalidation, pending checks, lifecycle owner and execution are each
 * passed on to the child, so this screen and its branding rebind together; its own views take no
 * bound values, so executing only clears its flags first.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboActivityManageAccountBindingImpl extends RzpTurboActivityManageAccountBinding {

    // includes
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    // views
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 36 slots are the root at 0, its ConstraintLayout child at 1, the ids at 2 and at 4
        // to 35, and slot 3 for the include. setIncludes says the view in slot 1 contains one
        // rzp_turbo_branding include whose binding goes into slot 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(36);
        sIncludes.setIncludes(1
            , new String[] {"rzp_turbo_branding"}
            , new int[] {3}
            , new int[] {R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        // Slot 3 is skipped here because the include table already claims it.
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.cvLogo, 4);
        sViewsWithIds.put(R.id.ivLogo, 5);
        sViewsWithIds.put(R.id.llBank, 6);
        sViewsWithIds.put(R.id.tvBankName, 7);
        sViewsWithIds.put(R.id.tvAccountNumber, 8);
        sViewsWithIds.put(R.id.ivUPILogo, 9);
        sViewsWithIds.put(R.id.tvPrimaryAccount, 10);
        sViewsWithIds.put(R.id.solidLine, 11);
        sViewsWithIds.put(R.id.tvSetPrimary, 12);
        sViewsWithIds.put(R.id.solidLine4, 13);
        sViewsWithIds.put(R.id.clCheckBalance, 14);
        sViewsWithIds.put(R.id.ivBank, 15);
        sViewsWithIds.put(R.id.tvBalanceHeading, 16);
        sViewsWithIds.put(R.id.tvBalanceHint, 17);
        sViewsWithIds.put(R.id.tvBalance, 18);
        sViewsWithIds.put(R.id.llAvailableLimit, 19);
        sViewsWithIds.put(R.id.tvAvailableLimitLabel, 20);
        sViewsWithIds.put(R.id.tvAvailableLimit, 21);
        sViewsWithIds.put(R.id.tvCheck, 22);
        sViewsWithIds.put(R.id.ivRefresh, 23);
        sViewsWithIds.put(R.id.llCheckingBalance, 24);
        sViewsWithIds.put(R.id.progressBar, 25);
        sViewsWithIds.put(R.id.solidLine2, 26);
        sViewsWithIds.put(R.id.clUpiPin, 27);
        sViewsWithIds.put(R.id.tvUpiPin, 28);
        sViewsWithIds.put(R.id.tvDigitPinExists, 29);
        sViewsWithIds.put(R.id.tvChange, 30);
        sViewsWithIds.put(R.id.tvForgotPin, 31);
        sViewsWithIds.put(R.id.tvReset, 32);
        sViewsWithIds.put(R.id.solidLine3, 33);
        sViewsWithIds.put(R.id.tvRemoveAccount, 34);
        sViewsWithIds.put(R.id.progress, 35);
    }

    // views
    private final android.widget.RelativeLayout mboundView0;
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;

    public RzpTurboActivityManageAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses sIncludes as well as the id table so the included layout gets its own binding
        // object in slot 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    private RzpTurboActivityManageAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable local field, id 0, for the branding binding handled in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[23]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[19]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.ProgressBar) bindings[35]
            , (android.widget.ProgressBar) bindings[25]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[34]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[32]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            );
        // Makes this binding the container of the branding binding, so rebind requests from it are
        // routed through this one.
        setContainedBinding(this.brandingLayout);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 1 has no id entry; it is the ConstraintLayout holding the include, and its tag is
        // cleared like the root's.
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means a full rebind of this binding; bit 0x1 is kept for changes
                // reported by the branding binding.
                mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full rebind also reapplies the branding layout.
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
        // Pending work in the branding binding also counts, even when this binding's flags are 0.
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
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included binding gets the same owner.
        brandingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the branding binding, is handled; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeBrandingLayout((com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingLayout(com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1 and returns true; any other field id
        // leaves the flags unchanged. For example, flags of 0 become 0x1 and hasPendingBindings
        // turns true.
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
            // Own flags are cleared before the child runs, so a flag set during the child's pass
            // is kept for the next rebind.
            mDirtyFlags = 0;
        }
        // Runs any pending bindings of the branding binding as part of this pass.
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
