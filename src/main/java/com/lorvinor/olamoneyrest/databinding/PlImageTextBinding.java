/*
 * Concrete binding for the plImageText layout that adds a PLViewModel variable to the icon and
 * text views. Views come from a three-slot mapBindings array, with slot 0 as the ConstraintLayout
 * root kept in a private field. The view model enters through setVariable with BR.bindingId, or
 * directly through setViewModel, which stores it in the inherited field. A dirty flag guarded by
 * this object's lock is set by invalidateAll, cleared by executeBindings and read by
 * hasPendingBindings.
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

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public class PlImageTextBinding extends AbstractPlImageTextBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with all bits set, so a new binding reports pending bindings.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.plImageTextIcon, 1);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.plImageTextLabel, 2);
    }

    public PlImageTextBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the root slot plus the two ids registered above.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public void setViewModel(PLViewModel viewModel) {
        // Stores the reference in the inherited viewModel field, replacing any earlier one; null
        // is accepted.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses 2 rather than 1, but any non-zero value makes hasPendingBindings true until
            // executeBindings runs.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int bindingId, Object emoji, int localFieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean variableSet = true;
        // Only BR.bindingId is handled. Its value is cast to PLViewModel, so a value of another
        // type throws ClassCastException; any other id returns false with nothing stored.
        if (BR.bindingId == variableId) {
            setViewModel((PLViewModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private PlImageTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (ImageView) bindings[1],
                (AppCompatTextView) bindings[2]);
        // Kept in this class's own field, since AbstractPlImageTextBinding declares no root field.
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag, then setRootTag stores this binding on root for later lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
