/*
 * Concrete binding for the details layout. mapBindings fills an eleven-slot array from the root
 * view, the private constructor casts each slot to its widget type and passes them to
 * AbstractDetailsBinding, and then the root is re-tagged and a first binding pass is requested. No
 * variables or observable fields are bound. The only state is a dirty flag that invalidateAll
 * sets, executeBindings clears and hasPendingBindings reads, each under this object's lock.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DetailsBinding extends AbstractDetailsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each id to its slot. These numbers decide which array element each constructor argument
     * reads, so changing one here means changing the matching cast below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * All bits are set, so hasPendingBindings returns true until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsLayout, 1);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsFourth, 2);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsThird, 3);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsSecond, 4);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsFirst, 5);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsFourthText, 6);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsSecondText, 7);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsSixth, 8);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsFifth, 9);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.detailsActionButton, 10);
    }

    public DetailsBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root slot plus the ten ids registered above, and must stay one more than the
        // largest slot used there.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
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
            // Any non-zero value marks the binding as pending; requestRebind below then schedules
            // executeBindings.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int bindingId, Object emoji, int localFieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Accepts any id and value without storing anything.
        return true;
    }

    private DetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: detailsFirst is registered at slot 5, so bindings[5] becomes the first argument
        // and ends up in the field first; detailsActionButton at slot 10 becomes actionButton.
        // Slot 0 is the root, cast to ConstraintLayout.
        super(bindingComponent, root, 0,
                (TextView) bindings[5],
                (TextView) bindings[4],
                (LinearLayout) bindings[1],
                (Button) bindings[10],
                (TextView) bindings[3],
                (TextView) bindings[2],
                (TextView) bindings[7],
                (TextView) bindings[6],
                (TextView) bindings[9],
                (TextView) bindings[8],
                (ConstraintLayout) bindings[0]);
        // rootLayout is the inherited field, set from bindings[0] by the super call. Its tag is
        // cleared, and setRootTag stores this binding on root for later lookup.
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
