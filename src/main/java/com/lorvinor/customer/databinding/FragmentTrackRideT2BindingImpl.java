package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the second track-ride layout. The layout binds no variables, no expressions and no
 * id views, so the binding holds only its root and tracks whether a rebind is pending.
 */
public class FragmentTrackRideT2BindingImpl extends ViewDataBinding {

    // Non-zero while a rebind is pending.
    private long mDirtyFlags = -1L;
    @NonNull
    private final View mboundView0;

    public FragmentTrackRideT2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot: the tagged root at 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
    }
    private FragmentTrackRideT2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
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
}
