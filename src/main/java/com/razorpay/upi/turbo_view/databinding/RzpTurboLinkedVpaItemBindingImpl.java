/*
 * Fills RzpTurboLinkedVpaItemBinding from a 14-slot lookup: slot 0 is the RelativeLayout root and
 * slots 1 to 13 are views found by their ids. The layout has no variables, observed fields or
 * includes, so dirty state is a single bit. invalidateAll sets that bit, and executeBindings
 * clears it and has nothing else to apply. hasPendingBindings reports only that bit.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.razorpay.upi.turbo_view.R;

public class RzpTurboLinkedVpaItemBindingImpl extends RzpTurboLinkedVpaItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets a null include table.
        sIncludes = null;
        // Each id maps to a fixed slot of the array built by mapBindings; these slot numbers are
        // the indexes the private constructor reads.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clParentVpa, 1);
        sViewsWithIds.put(R.id.clContent, 2);
        sViewsWithIds.put(R.id.cvLogo, 3);
        sViewsWithIds.put(R.id.ivLogo, 4);
        sViewsWithIds.put(R.id.llBank, 5);
        sViewsWithIds.put(R.id.tvBankName, 6);
        sViewsWithIds.put(R.id.tvAccNumber, 7);
        sViewsWithIds.put(R.id.ivUPILogo, 8);
        sViewsWithIds.put(R.id.ivCheck2, 9);
        sViewsWithIds.put(R.id.solidLine, 10);
        sViewsWithIds.put(R.id.clPrimary, 11);
        sViewsWithIds.put(R.id.tvSetAsPrimary, 12);
        sViewsWithIds.put(R.id.ivCheck, 13);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public RzpTurboLinkedVpaItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots: the root plus the 13 views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RzpTurboLinkedVpaItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields, hence 0; arguments follow the superclass order, so clContent (slot
        // 2) comes before clParentVpa (slot 1).
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[2]
            , (ConstraintLayout) bindings[1]
            , (ConstraintLayout) bindings[11]
            , (RelativeLayout) bindings[3]
            , (AppCompatImageView) bindings[13]
            , (AppCompatImageView) bindings[9]
            , (AppCompatImageView) bindings[4]
            , (AppCompatImageView) bindings[8]
            , (LinearLayout) bindings[5]
            , (View) bindings[10]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[12]
            );
        // The root is the only view kept privately; its tag is cleared so the tag used during
        // mapping does not stay on the view.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the single flag and schedules a first pass, which only clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, standing for a full rebind.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist; every id is reported as set and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever asks for a rebind.
        return false;
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions to apply; clearing the flag is the whole pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
