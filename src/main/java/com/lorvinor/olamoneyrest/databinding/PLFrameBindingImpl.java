/*
 * Maps the pl_frame layout into a ConstraintLayout root at slot 0 and the FrameLayout container at
 * slot 1, then keeps dirty flags that executeBindings simply clears. The container is exposed for
 * callers to fill. setViewModel only stores the ViewModel, with no flag set and no rebind
 * requested.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

/**
 * Implementation of PL frame binding.
 */
public class PLFrameBindingImpl extends PLFrameBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the container has an id entry; the root at slot 0 is found through its binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.pl_frame_container, 1);
    }

    /**
     * Held here because the base class exposes only the container.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public PLFrameBindingImpl(@Nullable DataBindingComponent bindingComponent, 
                              @NonNull View root) {
        // Two slots: the root and the container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // hasPendingBindings stays true until the scheduled rebind runs executeBindings.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = false;
        // Any other id returns false; a value that is not a PLViewModel fails in the cast.
        if (BR.bindingId == variableId) {
            setViewModel((PLViewModel) variable);
            handled = true;
        }
        return handled;
    }

    public void setViewModel(@Nullable PLViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private PLFrameBindingImpl(DataBindingComponent bindingComponent, 
                               View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's binding tag once it has been mapped.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
