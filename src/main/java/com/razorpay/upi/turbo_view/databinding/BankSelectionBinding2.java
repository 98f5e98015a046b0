/*
 * Fills the bank search header from a four-slot layout: slot 0 is the root, and slots 1 to 3 come
 * from the id table, with no included layouts. A dirty mask tracks pending work: invalidateAll
 * sets 0x4, and a change the bank-list view model reports through local field 0 sets 0x1.
 * setVariable accepts two variable ids, while executeBindings only clears the mask, so no view
 * receives a bound value.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.razorpay.upi.turbo_view.BankSelectionActivity;
import com.razorpay.upi.turbo_view.R;

public final class BankSelectionBinding2 extends BankSearchBinding {

    /**
     * Maps ids to slots 1 to 3; the constructor casts these same slot numbers, so the two must
     * stay in step.
     */
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    public long dirtyFlags = -1;

    static {
        viewsWithIds.put(R.id.ivSearch, 1);
        viewsWithIds.put(R.id.tvTitle, 2);
        viewsWithIds.put(R.id.svBank, 3);
    }

    public BankSelectionBinding2(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes null for included layouts because this layout has none; 4 is the slot count, the
        // root plus three ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewsWithIds));
    }
    public BankSelectionBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (AppCompatImageView) bindings[1], (SearchView) bindings[3]
                , (AppCompatTextView) bindings[2]
        );
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-rebind bit here; 0x1 is left for the view-model change set in
            // onFieldChange.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Only local field 0, the view model, is observed; other ids return false.
        if (localFieldId != 0) {
            return false;
        }
        com.razorpay.upi.turbo_view.viewmodel.BankListViewModel viewmodel =
                (com.razorpay.upi.turbo_view.viewmodel.BankListViewModel) object;
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // the activity and view model are only type-checked; no view is bound to them
        if (28 == variableId) {
            BankSelectionActivity activity = (BankSelectionActivity) variable;
        }
        else if (29 == variableId) {
            com.razorpay.upi.turbo_view.viewmodel.BankListViewModel viewmodel =
                    (com.razorpay.upi.turbo_view.viewmodel.BankListViewModel) variable;
        }
        else {
            // Any id other than 28 or 29 is rejected, telling the caller this binding has no such
            // variable.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the mask is the whole bind step, so hasPendingBindings returns false
            // afterwards.
            this.dirtyFlags = 0;
        }
    }
}
