/*
 * Binds the consent layout, a constraint root with a checkbox and a message text view, and has no
 * data variables. The constructor checks the two views' types, clears the root tag and marks
 * itself dirty. executeBindings then only clears the flag, so the binding never writes to its
 * views.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.R;

public final class ConsentBinding extends ConsentBaseBinding {

    /**
     * Id-to-slot map for mapBindings: the checkbox goes to slot 1 and the message to slot 2, with
     * slot 0 left for the root.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.consentCheckBox, 1);
        sViewsWithIds.put(R.id.consentMessageTextView, 2);
    }


    public long dirtyFlags = -1;

    public ConsentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    /**
     * These casts throw ClassCastException if the layout's views have other types; the results are
     * otherwise unused.
     */
    public ConsentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
        );
        // views with ids but no fields; only their types are checked
        AppCompatCheckBox consentCheckBox = (AppCompatCheckBox) bindings[1];
        AppCompatTextView consentMessageTextView = (AppCompatTextView) bindings[2];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag, and hasPendingBindings stays true from here until
            // executeBindings clears it.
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
