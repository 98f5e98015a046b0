/*
 * Concrete binding for the button layout: it maps the frame root, loader image and label into the
 * base fields and has no variables. executeBindings only clears the dirty bit, so the label text
 * and loader state are left to whatever code uses those fields.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public final class TurboButtonImplBinding extends TurboButtonBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        // The loader goes to slot 1 and the label to slot 2. The constructor passes label, root,
        // loader, so the slots appear in the order 2, 0, 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivLoader, 1);
        sViewsWithIds.put(R.id.btn, 2);
    }


    public long dirtyFlags = -1;

    public TurboButtonImplBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    public TurboButtonImplBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (androidx.appcompat.widget.AppCompatTextView) bindings[2],
                (FrameLayout) bindings[0],
                (AppCompatImageView) bindings[1]
        );
        this.rootFrame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // One bit; it stays set, and hasPendingBindings stays true, until executeBindings
            // runs.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Ignores both arguments and returns true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
