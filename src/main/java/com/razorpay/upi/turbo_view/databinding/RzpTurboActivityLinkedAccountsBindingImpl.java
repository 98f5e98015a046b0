/*
 * Supplies the concrete linked-accounts binding. It maps the inflated tree into seven slots, with
 * the root ConstraintLayout at 0 and six views with ids at 1 to 6, and hands them to the abstract
 * parent in its field order. After construction the single dirty bit is set and a rebind
 * requested; rebinding just clears the bit, as nothing is bound to data.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public class RzpTurboActivityLinkedAccountsBindingImpl extends RzpTurboActivityLinkedAccountsBinding {

    // includes
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    // views
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers here feed the casts below; for example, R.id.progress goes to slot 6 and
        // becomes the ProgressBar argument.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.clAccounts, 2);
        sViewsWithIds.put(R.id.llNoAccountLinked, 3);
        sViewsWithIds.put(R.id.rvLinkedAccounts, 4);
        sViewsWithIds.put(R.id.llAddAccount, 5);
        sViewsWithIds.put(R.id.progress, 6);
    }

    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public RzpTurboActivityLinkedAccountsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RzpTurboActivityLinkedAccountsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first cast is slot 2, clAccounts, because arguments follow the parent's parameter
        // order; the 0 means no observable fields are watched.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets mDirtyFlags to 0x1 so the first rebind runs and hasPendingBindings is true until it
        // does.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        boolean variableSet = true;
            // Ignores the value; any id is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
