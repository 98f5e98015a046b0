/*
 * Binds one bank row: a ModelBank set through setBank or setVariable is observed, and its name is
 * copied into the bankName text view when bindings execute. Setters and change callbacks only OR
 * bits into dirtyFlags under the instance lock and request a rebind. executeBindings later takes
 * and clears those bits in one locked step and then does the view work. The constructor maps three
 * views (root, name and image) and marks everything dirty, so the first pass fills the text.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.model.ModelBank;

public final class BankItemBinding extends TurboBankSelectionBindingBase {

    /**
     * Maps the image view's id to slot 2 of the bindings array; the constructor's casts show that
     * slots 0 and 1 hold the root and the name view.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bankImage, 2);
    }


    @NonNull
    public final TextView bankName;

    /**
     * Bit 0x1 marks the bank as set or changed as a whole, 0x2 marks a change to bank field 18,
     * and 0x4 marks full invalidation. The value starts at -1, every bit set, until invalidateAll
     * runs in the constructor.
     */
    public long dirtyFlags = -1;

    public BankItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    public BankItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (AppCompatImageView) bindings[2],
                (LinearLayout) bindings[0]
        );
        this.container.setTag(null);
        this.bankName = (TextView) bindings[1];
        this.bankName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so earlier bits are dropped; 4 still falls inside the 0x7
            // mask that executeBindings tests.
            dirtyFlags = 4;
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
        boolean variableSet = true;
        // Variable id 7 is the bank; any other id returns false and nothing is stored.
        if (7 == variableId) {
            setBank((ModelBank) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setBank(@Nullable ModelBank Bank) {
        // Registers the new bank in observer slot 0, so its property changes come back through
        // onFieldChange with local id 0.
        updateRegistration(0, Bank);
        this.bank = Bank;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeBank((ModelBank) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBank(ModelBank Bank, int fieldId) {
        // Field id 0 sets bit 0x1 and id 18 sets bit 0x2. Both lead to the same text update,
        // because executeBindings only tests whether any of the three low bits is set. Other ids
        // return false, so no rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        long dirtyFlagsWith = 0;
        ModelBank Bank = bank;
        java.lang.String bankName = null;

        // Example: after setBank alone, dirtyFlags is 1 and 1 & 0x7 = 1, so the name is read and
        // written. With no pending bits, both steps are skipped.
        dirtyFlagsWith = dirtyFlags & 0x7L;

        // When the bank is null, bankName stays null and the text view is set to null text rather
        // than keeping the old name.
        if ((dirtyFlagsWith != 0) && Bank != null) {
            // read Bank.name
            bankName = Bank.getName();
        }
        if ((dirtyFlagsWith) != 0) {
            TextViewBindingAdapter.setText(this.bankName, bankName);
        }
    }
}
