/*
 * Binds the loading layout: a constraint root holding a divider, a content block with heading and
 * description text, and a loader image, with no data variables. The views are only located and
 * type-checked. There is no state to copy, so after the constructor's initial invalidation,
 * executeBindings only clears the dirty bit.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public final class LoadingContentBinding extends TurboEmptyBindingBase {

    public static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 5 of the six-entry array go to the id views; slot 0 holds the root, which is
        // cast to ConstraintLayout below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 1);
        sViewsWithIds.put(R.id.llContent, 2);
        sViewsWithIds.put(R.id.tvHeading, 3);
        sViewsWithIds.put(R.id.tvDescription, 4);
        sViewsWithIds.put(R.id.ivLoader, 5);
    }


    public long dirtyFlags = -1;

    public LoadingContentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    /**
     * These casts throw ClassCastException if a view's type differs from the layout; the locals
     * are otherwise unused.
     */
    public LoadingContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
        );
        // views with ids but no fields; only their types are checked
        AppCompatImageView ivLoader = (AppCompatImageView) bindings[5];
        LinearLayoutCompat llContent = (LinearLayoutCompat) bindings[2];
        View solidLine = (View) bindings[1];
        AppCompatTextView tvDescription = (AppCompatTextView) bindings[4];
        AppCompatTextView tvHeading = (AppCompatTextView) bindings[3];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // This is the single flag bit; hasPendingBindings reports true until executeBindings
            // resets it.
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
        // No observed fields are registered, so every change report is declined with false.
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
