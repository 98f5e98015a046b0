/*
 * Binds a layout whose root is a ConstraintLayout and which holds an image view, a text view and a
 * search view. The constructor collects the views by id into an array with mapBindings and passes
 * them to the superclass. Pending work is kept in one dirty-flag bitmask that is read and written
 * only under synchronized(this). invalidateAll sets a bit and requests a rebind, a whole-object
 * change of the observed view model sets another bit, and executeBindings just clears the mask
 * without writing to any view.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboUpiActionBar2BindingImpl extends RzpTurboUpiActionBar2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array; slot 0 is reserved for the root, so the
        // id'd views take slots 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivSearch, 1);
        sViewsWithIds.put(R.id.tvTitle, 2);
        sViewsWithIds.put(R.id.svBank, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public RzpTurboUpiActionBar2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 covers the root plus the three id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RzpTurboUpiActionBar2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields; field 0 is the view model, handled in
        // onFieldChange.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.SearchView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared, then setRootTag attaches this binding to the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR, so any bits set earlier are replaced by the single
                // bit 0x4 before the rebind is scheduled.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, whichever bit it is.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The value is cast to the expected type, so passing the wrong type for a known id throws
        // ClassCastException.
        if (BR.view == variableId) {
            setView((com.razorpay.upi.turbo_view.BankSelectionActivity) variable);
        }
        else if (BR.viewmodel == variableId) {
            setViewmodel((com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList) variable);
        }
        else {
            variableSet = false;
        }
            // False tells the caller the id is not a variable of this layout.
            return variableSet;
    }

    public void setView(@Nullable com.razorpay.upi.turbo_view.BankSelectionActivity View) {
        // Only stores the reference; no dirty bit is set and no rebind is requested.
        this.mView = View;
    }
    public void setViewmodel(@Nullable com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList Viewmodel) {
        this.mViewmodel = Viewmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only one, matching the count of 1 passed to the superclass.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodel((com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodel(com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList Viewmodel, int fieldId) {
        // Only a change notified as BR._all marks the binding dirty; a change to one named
        // property returns false and leaves the flags alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears every pending bit; no view is written here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
