/*
 * Concrete binding for the form layout. mapBindings walks the root and fills an eight-slot array.
 * The private constructor casts the slots to the EditText, Buttons, TextViews, action LinearLayout
 * and root ConstraintLayout that AbstractFormBinding expects, then clears the root's tag, tags the
 * root with this binding and requests a first pass. No variables or observable fields are bound,
 * and a dirty flag guarded by this object's lock is the only per-instance state.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FormBinding extends AbstractFormBinding {


    /**
     * Null because no included layouts are bound.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;

    static {
        (sViewsWithIds = new SparseIntArray()).put(com.lorvinor.olamoneyrest.ViewIds.formAction, 1);
        // The line above both creates the map and registers formAction at slot 1. Slots 2 to 7
        // follow, leaving slot 0 for the root.
        FormBinding.sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.formSecond, 2);
        FormBinding.sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.formFirst, 3);
        FormBinding.sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.formInput, 4);
        FormBinding.sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.formThird, 5);
        FormBinding.sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.formNegative, 6);
        FormBinding.sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.formPositive, 7);
    }

    public FormBinding(final DataBindingComponent bindingComponent, @NonNull final View root) {
        // 8 is the root slot plus the seven ids registered above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, FormBinding.sIncludes, FormBinding.sViewsWithIds));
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
            // True from construction (-1) until executeBindings clears it, and again after each
            // invalidateAll.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object emoji, final int bindingid) {
        // Returns false whatever the arguments; with a local field count of 0 there are no
        // observed fields whose change could call for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, final Object value) {
        // Returns true for any id without storing the value.
        return true;
    }

    private FormBinding(final DataBindingComponent bindingComponent, @NonNull final View root, @NonNull final Object[] bindings) {
        // Example: formFirst sits at slot 3, so bindings[3] is the first argument and becomes
        // first; formNegative at slot 6 and formPositive at slot 7 become negative and positive.
        // The order must match AbstractFormBinding's constructor parameters, not its field order.
        super(bindingComponent, root, 0, (TextView) bindings[3], (Button) bindings[6], (Button) bindings[7], (EditText) bindings[4], (TextView) bindings[5], (TextView) bindings[2], (LinearLayout) bindings[1], (ConstraintLayout) bindings[0]);
        // rootLayout was set from bindings[0] by the super call. Its tag is cleared before
        // setRootTag stores this binding on root.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
