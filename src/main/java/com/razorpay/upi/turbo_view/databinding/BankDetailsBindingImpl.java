/*
 * Binds the bank-details layout to typed view references and holds no data variables, so its
 * binding pass only clears a single dirty bit. The static id table drives mapBindings. The second
 * constructor then picks out of the resulting array the views that the parent class exposes. Use
 * the first constructor unless the caller already holds such an array.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.razorpay.upi.turbo_view.R;

public final class BankDetailsBindingImpl extends VpaEntryBinding  {

    /**
     * Maps each layout view id to its slot in the bindings array. Slot 0 is the root, so the
     * largest slot, 16, sets the array size of 17 used below.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.cvBankDetails, 2);
        sViewsWithIds.put(R.id.tvHeading, 3);
        sViewsWithIds.put(R.id.cvLogo, 4);
        sViewsWithIds.put(R.id.ivLogo, 5);
        sViewsWithIds.put(R.id.llBank, 6);
        sViewsWithIds.put(R.id.tvBankName, 7);
        sViewsWithIds.put(R.id.tvACN, 8);
        sViewsWithIds.put(R.id.tvHintLastDigitsOfCard, 9);
        sViewsWithIds.put(R.id.tilLastDigits, 10);
        sViewsWithIds.put(R.id.etLastDigitsOfCard, 11);
        sViewsWithIds.put(R.id.tvHintValidUpto, 12);
        sViewsWithIds.put(R.id.tilValidUpto, 13);
        sViewsWithIds.put(R.id.etValidUpto, 14);
        sViewsWithIds.put(R.id.tvDontHaveDebitCard, 15);
        sViewsWithIds.put(R.id.btnNext, 16);
    }

    public BankDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Example: R.id.btnNext is stored at 16, so the button is bindings[16], the first view
        // handed to the parent constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }
    public BankDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[16]
            , (com.google.android.material.textfield.TextInputEditText) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // This runs after the field initializer, so the all-ones starting value of mDirtyFlags is
        // replaced by 0x1 and a rebind is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
