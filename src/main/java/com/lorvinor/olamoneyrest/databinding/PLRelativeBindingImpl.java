/*
 * Builds the relative-layout binding by locating its views, casting them into the base class
 * fields, and tracking a dirty flag for rebinding. Construction reads each view from the slot
 * given by sViewsWithIds, tags the root, and calls invalidateAll to request a rebind.
 * executeBindings then just clears the flag, because no view expressions are bound. The model
 * setter only stores its value and never triggers a rebind.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public class PLRelativeBindingImpl extends PLRelativeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Eight ids take slots 1 to 8, with slot 0 left for the root, which is why 9 is passed to
     * mapBindings as the array size.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ViewIds.pl_relative_image_view1, 1);
        sViewsWithIds.put(ViewIds.pl_relative_layout2, 2);
        sViewsWithIds.put(ViewIds.pl_relative_app_compat_text_view, 3);
        sViewsWithIds.put(ViewIds.pl_relative_text_view2, 4);
        sViewsWithIds.put(ViewIds.pl_relative_image_view2, 5);
        sViewsWithIds.put(ViewIds.pl_relative_text_view1, 6);
        sViewsWithIds.put(ViewIds.pl_relative_text_view3, 7);
        sViewsWithIds.put(ViewIds.pl_relative_button, 8);
    }

    /**
     * Non-zero means bindings are pending. It starts with all bits set, invalidateAll sets it to
     * 0x2, and executeBindings resets it to 0, always under this object's lock.
     */
    private long mDirtyFlags = -1L;

    public PLRelativeBindingImpl(DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 9, sIncludes, sViewsWithIds));
    }

    private PLRelativeBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // For example, pl_relative_button is mapped to slot 8, so objects[8] becomes
        // appCompatButton, while the root at objects[0] becomes relativeLayout1. A view of the
        // wrong type in any slot throws ClassCastException.
        super(component, view, 0, (AppCompatButton) objects[8], (AppCompatImageView) objects[1], (RelativeLayout) objects[0], (AppCompatImageView) objects[5], (RelativeLayout) objects[2], (TextView) objects[6], (AppCompatTextView) objects[3], (TextView) objects[4], (TextView) objects[7]);
        relativeLayout1.setTag(null);
        // Clearing the root's tag before setRootTag attaches this binding to the root view so it
        // can be found from the view later.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only stores the model; it does not mark mDirtyFlags or request a rebind.
     */
    public void setViewModel(PLViewModel _viewModel) {
        this.viewModel = _viewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.bindingId == variableId) {
            setViewModel((PLViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
