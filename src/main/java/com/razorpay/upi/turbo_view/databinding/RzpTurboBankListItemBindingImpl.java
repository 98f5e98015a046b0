/*
 * Implements the bank-list item binding, which shows the bank's name in a text view found by its
 * binding tag. setBank stores the bank, registers it in observation slot 0 and sets dirty bit 0x1.
 * Change notifications from that slot set 0x1 for a whole-object change (BR._all) or 0x2 for a
 * change to name. invalidateAll sets 0x4. executeBindings copies and clears the mask under the
 * monitor, then writes bank.getName(), or null when no bank is set, to the text view whenever any
 * of those three bits was set.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboBankListItemBindingImpl extends RzpTurboBankListItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only bankImage is matched by id, in slot 2; the name TextView in slot 1 has no id and is
        // found by its binding tag.
        sViewsWithIds.put(R.id.bankImage, 2);
    }
    // views
    private final android.widget.TextView mboundView1;

    public RzpTurboBankListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 3 slots: the root in 0, the name text in 1 and the image in 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private RzpTurboBankListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves slot 0 for observing mBank, which setBank registers.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.bankItem.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the catch-all bit; the bind mask 0x7 includes it, so the next bind
                // rewrites the name.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.bank is handled here; any other id leaves the binding unchanged and returns
        // false.
        if (BR.bank == variableId) {
            setBank((com.razorpay.upi.turbo_view.model.ModelBank) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBank(com.razorpay.upi.turbo_view.model.ModelBank Bank) {
        // Switches observation slot 0 to the new bank, replacing the previous one, so its change
        // notifications reach onFieldChange.
        updateRegistration(0, Bank);
        this.mBank = Bank;
        synchronized(this) {
            // Bit 0x1 makes the next executeBindings read the name from the new bank.
            mDirtyFlags |= 0x1L;
        }
        // Tells anything observing this binding that the bank variable itself changed.
        notifyPropertyChanged(BR.bank);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBank((com.razorpay.upi.turbo_view.model.ModelBank) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBank(com.razorpay.upi.turbo_view.model.ModelBank Bank, int fieldId) {
        // BR._all sets 0x1 and BR.name sets 0x2; any other property returns false and schedules
        // nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the mask under the lock means a change that arrives during the bind
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String bankName = null;
        com.razorpay.upi.turbo_view.model.ModelBank bank = mBank;

        // The mask 0x7 covers all three bits. For example, a lone name change sets 0x2, and 0x2 &
        // 0x7 = 0x2, which is non-zero, so the name is read again.
        if ((dirtyFlags & 0x7L) != 0) {



                // When no bank is set, bankName stays null and that null is what the next step
                // passes to setText.
                if (bank != null) {
                    // read bank.name
                    bankName = bank.getName();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Writes the text only after the dirty check, so a bind with a clear mask leaves the
            // view untouched.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, bankName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bank
        flag 1 (0x2L): bank.name
        flag 2 (0x4L): null
    flag mapping end*/
}
