/*
 * Concrete binding for a popular-bank tile, which has no variables or expressions: it maps four
 * views once, and each bind pass only clears the dirty flag.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import com.razorpay.upi.turbo_view.R;

public final class PopularBankItemBindingImpl extends PopularBankItemBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the item container, logo and name take slots 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlBankItem, 1);
        sViewsWithIds.put(R.id.ivPopularBank, 2);
        sViewsWithIds.put(R.id.tvPopularBank, 3);
    }

    public long dirtyFlags = -1;

    public PopularBankItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    public PopularBankItemBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        // The root in slot 0 is passed in as llRoot, so clearing llRoot's tag below clears the
        // root's tag.
        super(bindingComponent, root, (AppCompatImageView) bindings[2],

                (LinearLayoutCompat) bindings[0],
                (RelativeLayout) bindings[1],
                (AppCompatTextView) bindings[3]);
        this.llRoot.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first bind, which only resets the flag.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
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
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as set, though nothing is stored.
        return true;
    }

    @Override
    public final boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so a change never requests a rebind.
        return false;
    }
}
