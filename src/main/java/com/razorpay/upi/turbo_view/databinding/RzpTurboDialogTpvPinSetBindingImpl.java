/*
 * Implements the pin-set dialog binding, which carries two included layouts. The bank account item
 * is exposed publicly as rvBankAccount, and the branding layout is kept privately as mboundView1.
 * An 8-slot array from mapBindings supplies the root in slot 0, llContent in slot 1, the includes
 * in slots 2 and 3 and the id views in slots 4 to 7. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each act on both includes. onFieldChange watches only
 * rvBankAccount, as local field 0.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public class RzpTurboDialogTpvPinSetBindingImpl extends RzpTurboDialogTpvPinSetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both includes sit inside the slot 1 view. The bank account item goes to slot 2 and the
        // branding to slot 3, in the same order as the names and layout ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(
            1, new String[] { "rzp_turbo_bank_account_item", "rzp_turbo_branding" }
        , new int[] { 2, 3 }
        , new int[] { R.layout.rzp_turbo_bank_account_item, R.layout.rzp_turbo_branding });
        // Maps the id views to slots 4 to 7. For example btnSetPin goes to slot 7, which is the
        // first superclass argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.tvDescription, 6);
        sViewsWithIds.put(R.id.btnSetPin, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Holds the branding include privately, since the abstract class has no field for it.
     */
    @NonNull
    private final RzpTurboBrandingBinding mboundView1;

    public RzpTurboDialogTpvPinSetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogTpvPinSetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observed field, used by rvBankAccount. The branding include in
        // slot 3 is not passed to the superclass.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[7]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBankAccountItemBinding) bindings[2]
            , (android.view.View) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // Clears the tags that were used to locate unnamed views during mapping.
        this.llContent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Reads the branding binding from slot 3 and attaches it before rvBankAccount. Both then
        // rebind as part of this binding.
        this.mboundView1 = (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[3];
        this.setContainedBinding(this.mboundView1);
        setContainedBinding(this.rvBankAccount);
        setRootTag(root);
        // Comes after both includes are assigned, since invalidateAll touches each of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit. Bit 0 is reserved for rvBankAccount changes.
                mDirtyFlags = 0x2L;
        }
        rvBankAccount.invalidateAll();
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checks both includes in turn. Either one with pending work makes this return true.
        if (rvBankAccount.hasPendingBindings()) {
            return true;
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true for any id and stores nothing.
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        rvBankAccount.setLifecycleOwner(lifecycleOwner);
        // Both includes get the same owner as this binding.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0, rvBankAccount, is routed here. Changes from the branding
                // include never reach this switch, so they return false.
                return onChangeRvBankAccount((com.razorpay.upi.turbo_view.databinding.RzpTurboBankAccountItemBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRvBankAccount(RzpTurboBankAccountItemBinding RvBankAccount, int fieldId) {
        // Sets bit 0 only for BR._all. Any other field id leaves the flags alone.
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
            // Clears the flags first so that changes arriving while the includes bind trigger
            // another pass.
            mDirtyFlags = 0;
        }
        // Runs the bank account item first and then the branding, in that order.
        executeBindingsOn(rvBankAccount);
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rvBankAccount
        flag 1 (0x2L): null
    flag mapping end*/
}
