/*
 * Concrete try-again dialog binding. The id table fixes where each view lands, and the second
 * constructor hands the heading and button to the parent. The dirty flag only tracks whether the
 * empty binding pass has run.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.R;

public final class GenericTryAgainDialogBindingImpl extends GenericTryAgainDialogBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots start at 1 because slot 0 is the root ConstraintLayout. The six-slot array passed
        // to mapBindings covers slots 0 to 5.
        sViewsWithIds.put(R.id.solidLine, 1);
        sViewsWithIds.put(R.id.llContent, 2);
        sViewsWithIds.put(R.id.ivWarningLogo, 3);
        sViewsWithIds.put(R.id.tvHeading, 4);
        sViewsWithIds.put(R.id.btnTryAgain, 5);
    }

    public GenericTryAgainDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    public GenericTryAgainDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: btnTryAgain is mapped to 5 and tvHeading to 4, so bindings[5] and bindings[4]
        // become the parent's two fields in that order.
        super(bindingComponent, root
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any earlier bits are discarded, since the single bit 0x1 is enough to mark the
                // one pending pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
