/*
 * Binds an ImageView and an AppCompatTextView found by id, plus the root ConstraintLayout, for the
 * ImageTextBinding superclass. The public constructor lets mapBindings fill a three-slot array.
 * The private one casts the slots, keeps the root in its own field, re-tags the root and calls
 * invalidateAll so that a binding pass is scheduled. With no variables or observable fields,
 * executeBindings only resets the dirty flag that hasPendingBindings reports.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ImageTextBindingImpl extends ImageTextBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * imageTextIcon takes slot 1 and imageTextLabel slot 2; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * -1 has every bit set, so the binding counts as pending from construction.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.imageTextIcon, 1);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.imageTextLabel, 2);
    }

    public ImageTextBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root plus the two mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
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
            // Read under the same lock that invalidateAll and executeBindings use when writing the
            // flag.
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
        return true;
    }

    private ImageTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is cast to ImageView and slot 2 to AppCompatTextView. If the views at these ids
        // have other types, construction fails here with a ClassCastException.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (AppCompatTextView) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The root's tag is cleared, then setRootTag stores this binding on root for later lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
