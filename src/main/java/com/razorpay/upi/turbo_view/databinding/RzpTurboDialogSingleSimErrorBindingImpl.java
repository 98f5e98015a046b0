/*
 * Implements the single sim error binding by mapping an 8-slot view array into the abstract
 * class's fields and wiring in the branding include. The static tables put the root in slot 0,
 * llContent in slot 1, the include in slot 2 and the ids in slots 3 to 7. After construction,
 * invalidateAll sets the invalidate-all bit and forwards to brandingLayout. executeBindings then
 * clears the flags and rebinds the include. onFieldChange marks this binding dirty when the
 * include reports a full change.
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
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public class RzpTurboDialogSingleSimErrorBindingImpl extends RzpTurboDialogSingleSimErrorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots, matching the 8 passed to mapBindings. The include sits inside the slot 1
        // view and its binding is stored in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(
            1, new String[] { "rzp_turbo_branding" }
        , new int[] { 2 }
        , new int[] { R.layout.rzp_turbo_branding });
        // Maps ids to slots 3 to 7. For example btnTryAgain goes to slot 6 and btnChangeNumber to
        // slot 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.ivWarningLogo, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.btnTryAgain, 6);
        sViewsWithIds.put(R.id.btnChangeNumber, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public RzpTurboDialogSingleSimErrorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogSingleSimErrorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass order. That is why slot 7 (btnChangeNumber) comes
        // before slot 6 (btnTryAgain) here. The 1 reserves one observed field, for brandingLayout.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[2]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[7]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // Attaches the include so it rebinds together with this binding.
        setContainedBinding(this.brandingLayout);
        // Clears the mapping tags on the unnamed views now that they are held in fields.
        this.llContent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers this binding on the root view so binding lookups on the root find this
        // instance.
        setRootTag(root);
        // Called last, so brandingLayout is already assigned when invalidateAll forwards to it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Writes 0x2, the invalidate-all bit, and replaces any pending branding bit.
                mDirtyFlags = 0x2L;
        }
        brandingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero flag set means a rebind is due even if the include has nothing pending.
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
        // Accepts any id and returns true without storing anything. No variable feeds
        // executeBindings.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Propagates the owner so the include observes with the same lifecycle as this dialog.
        brandingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the branding include. No other ids exist, so they fall through
                // to false.
                return onChangeBrandingLayout((com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingLayout(RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Only BR._all sets bit 0. Finer-grained field ids from the include are ignored here.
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
            // Flags are reset under the lock before the include runs, so changes made during the
            // pass are not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
