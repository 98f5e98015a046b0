/*
 * Binds the linked-accounts layout through a seven-slot id table and passes four of the mapped
 * views to the parent. The toolbar and the accounts container are mapped but not kept. With no
 * variables, its invalidate, pending check and binding pass only set, test and clear the dirty
 * flag.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.R;

public final class LinkedAccountsBindingImpl extends LinkedAccountsBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.clAccounts, 2);
        sViewsWithIds.put(R.id.llNoAccountLinked, 3);
        sViewsWithIds.put(R.id.rvLinkedAccounts, 4);
        sViewsWithIds.put(R.id.llAddAccount, 5);
        sViewsWithIds.put(R.id.progress, 6);
    }

    public LinkedAccountsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    public LinkedAccountsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: llAddAccount comes from
        // slot 5, llNoAccountLinked from 3, progress from 6 and rvLinkedAccounts from 4.
        super(bindingComponent, root
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x1 rather than ORing drops the all-ones start value left by the field
                // initializer.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // False only once executeBindings has reset the flags to 0.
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
