/*
 * Concrete binding for the linked VPA row, which has no variables or expressions: the constructor
 * maps fourteen views into slots and keeps seven of them in the superclass fields, and each bind
 * pass only clears the dirty flag.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.razorpay.upi.turbo_view.R;

public final class LinkedVpaItemBindingImpl extends LinkedVpaItemBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        // Thirteen view ids take slots 1 to 13, and slot 0 is the root RelativeLayout; for
        // example, ivCheck is slot 13 and tvSetAsPrimary is slot 12.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clParentVpa, 1);
        sViewsWithIds.put(R.id.clContent, 2);
        sViewsWithIds.put(R.id.cvLogo, 3);
        sViewsWithIds.put(R.id.ivLogo, 4);
        sViewsWithIds.put(R.id.llBank, 5);
        sViewsWithIds.put(R.id.tvBankName, 6);
        sViewsWithIds.put(R.id.tvAccNumber, 7);
        sViewsWithIds.put(R.id.ivUPILogo, 8);
        sViewsWithIds.put(R.id.ivCheck2, 9);
        sViewsWithIds.put(R.id.solidLine, 10);
        sViewsWithIds.put(R.id.clPrimary, 11);
        sViewsWithIds.put(R.id.tvSetAsPrimary, 12);
        sViewsWithIds.put(R.id.ivCheck, 13);
    }

    public long dirtyFlags = -1;

    public LinkedVpaItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: the root plus the thirteen ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    public LinkedVpaItemBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        // The argument order follows the superclass: clContent 2, clPrimary 11, ivCheck 13, ivLogo
        // 4, tvAccNumber 7, tvBankName 6, tvSetAsPrimary 12; the remaining slots are not passed
        // on.
        super(bindingComponent, root, (ConstraintLayout) bindings[2],
                (ConstraintLayout) bindings[11], (AppCompatImageView) bindings[13],
                (AppCompatImageView) bindings[4],
                (AppCompatTextView) bindings[7], (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[12]
        );
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a bind, which here only clears the flag.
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
        // Accepts any variable id without storing the value.
        return true;
    }

    @Override
    public final boolean onFieldChange(
            int localFieldId, Object object, int fieldId) {
        return false;
    }
}
