/*
 * Concrete binding for the two-text layout. mapBindings fills a four-slot array from the root
 * view. The private constructor casts the slots to the separator View and the two TextViews that
 * AbstractTwoTextBinding expects, keeps the root ConstraintLayout in its own field, re-tags the
 * root and requests a first binding pass. No variables or observable fields are bound, and a dirty
 * flag under this object's lock is the only state that changes after construction.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class TwoTextBinding extends AbstractTwoTextBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 go to the first text, the second text and the separator; slot 0 is the
        // root.
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.twoTextFirst, 1);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.twoTextSecond, 2);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.twoTextSeparator, 3);
    }

    public TwoTextBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the root plus the three ids registered above.
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero from construction (-1), and again after invalidateAll, until
            // executeBindings resets it to 0.
            if (this.mDirtyFlags != 0L) return true;

            else return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int bindingid, Object emoji, int localFieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns true for any id; no value is stored.
        return true;
    }

    private TwoTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: twoTextSeparator is at slot 3 but is the first argument, since the superclass
        // takes separator before the two TextViews; bindings[1] and bindings[2] then become first
        // and second.
        super(bindingComponent, root, 0, (View) bindings[3], (TextView) bindings[1],
                (TextView) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared, and setRootTag stores this binding on root for later lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
