/*
 * Binds the UPI payment dialog layout's views to the fields of RzpTurboDialogUpiPaymentBinding and
 * tracks whether the nested branding binding needs a rebind. The static tables tell mapBindings
 * which slot of a nine-entry array each view with an id lands in, and where the included branding
 * layout's binding goes. The private constructor then casts those slots into the superclass
 * fields. Dirty state is a bit mask: bit 0 is set when the branding binding reports a change, and
 * bit 1 is set by invalidateAll. executeBindings clears both bits and forwards to the branding
 * binding.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public class RzpTurboDialogUpiPaymentBindingImpl extends RzpTurboDialogUpiPaymentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Nine slots, matching the size passed to mapBindings; slot 1 (llContent) holds the
        // include, whose binding from rzp_turbo_branding lands in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(
            1, new String[]{"rzp_turbo_branding"},
            new int[]{2}, new int[]{R.layout.rzp_turbo_branding});
        // Slots 3 to 8 are plain views found by id; slot 0 is the root ConstraintLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.tvHeading, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.rvVpas, 6);
        sViewsWithIds.put(R.id.btnPay, 7);
        sViewsWithIds.put(R.id.tvAddAnotherBank, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public RzpTurboDialogUpiPaymentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns an array indexed by the slot numbers
        // set up in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogUpiPaymentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, the branding binding being field 0;
        // arguments follow the superclass parameter order, not slot order, so btnPay (slot 7)
        // comes second.
        super(bindingComponent, root, 1
            , (RzpTurboBrandingBinding) bindings[2]
            , (RZPLoadingButton) bindings[7]
            , (LinearLayoutCompat) bindings[1]
            , (RecyclerView) bindings[6]
            , (View) bindings[3]
            , (AppCompatTextView) bindings[8]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[4]
            );
        // Registers the include as a child so its changes arrive through onFieldChange with
        // localFieldId 0.
        setContainedBinding(this.brandingLayout);
        this.llContent.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending bit 0 is replaced; the include is
                // invalidated on its own just below.
                mDirtyFlags = 0x2L;
        }
        brandingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are checked first, then the include, so a pending change in either one
            // makes this return true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (brandingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables; every id is reported as set and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the include the same lifecycle owner so both observe the same lifecycle.
        brandingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the only observed field, the branding binding; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeBrandingLayout((RzpTurboBrandingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingLayout(RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Only BR._all, a change to the whole included binding, sets bit 0 and asks for a rebind;
        // other field ids return false.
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
            // Flags are cleared under the lock before work starts, so a change that arrives during
            // execution sets them again.
            mDirtyFlags = 0;
        }
        // Runs any pending bindings of the include as part of this pass.
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
