/*
 * Binds the bank-account details screen to the superclass fields. The static tables tell
 * mapBindings which of 36 slots each view with an id fills, and that the branding layout is
 * included at slot 3. The three-argument constructor then hands those slots to the superclass. A
 * two-bit dirty mask records pending work: invalidateAll sets 0x2, and a change reported by the
 * included branding binding sets 0x1. executeBindings clears the mask and then runs the branding
 * binding's pending bindings; it gives no view a bound value of its own. Invalidation and the
 * lifecycle owner are passed on to the branding binding so the two stay in step.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class BankAccountDetailsBinding extends ActivityManageAccountBinding {

    /**
     * Holds 36 slots, indexes 0 to 35; the count must match the 36 passed to mapBindings.
     */
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includedLayouts =
            new androidx.databinding.ViewDataBinding.IncludedLayouts(36);
    public static final SparseIntArray viewsWithIds;
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll narrows the mask to 0x2.
     */
    public long dirtyFlags = -1;

    static {
        // the branding layout is included into the container at index 1
        includedLayouts.setIncludes(1, new String[]{"rzp_turbo_branding"}, new int[]{3},
                new int[]{R.layout.rzp_turbo_branding});
        viewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array. Slots 0 and 1 (root and container) and
        // slot 3 (the include) are not in this table.
        viewsWithIds.put(R.id.toolbar, 2);
        viewsWithIds.put(R.id.cvLogo, 4);
        viewsWithIds.put(R.id.ivLogo, 5);
        viewsWithIds.put(R.id.llBank, 6);
        viewsWithIds.put(R.id.tvBankName, 7);
        viewsWithIds.put(R.id.tvAccountNumber, 8);
        viewsWithIds.put(R.id.ivUPILogo, 9);
        viewsWithIds.put(R.id.tvPrimaryAccount, 10);
        viewsWithIds.put(R.id.solidLine, 11);
        viewsWithIds.put(R.id.tvSetPrimary, 12);
        viewsWithIds.put(R.id.solidLine4, 13);
        viewsWithIds.put(R.id.clCheckBalance, 14);
        viewsWithIds.put(R.id.ivBank, 15);
        viewsWithIds.put(R.id.tvBalanceHeading, 16);
        viewsWithIds.put(R.id.tvBalanceHint, 17);
        viewsWithIds.put(R.id.tvBalance, 18);
        viewsWithIds.put(R.id.llAvailableLimit, 19);
        viewsWithIds.put(R.id.tvAvailableLimitLabel, 20);
        viewsWithIds.put(R.id.tvAvailableLimit, 21);
        viewsWithIds.put(R.id.tvCheck, 22);
        viewsWithIds.put(R.id.ivRefresh, 23);
        viewsWithIds.put(R.id.llCheckingBalance, 24);
        viewsWithIds.put(R.id.progressBar, 25);
        viewsWithIds.put(R.id.solidLine2, 26);
        viewsWithIds.put(R.id.clUpiPin, 27);
        viewsWithIds.put(R.id.tvUpiPin, 28);
        viewsWithIds.put(R.id.tvDigitPinExists, 29);
        viewsWithIds.put(R.id.tvChange, 30);
        viewsWithIds.put(R.id.tvForgotPin, 31);
        viewsWithIds.put(R.id.tvReset, 32);
        viewsWithIds.put(R.id.solidLine3, 33);
        viewsWithIds.put(R.id.tvRemoveAccount, 34);
        viewsWithIds.put(R.id.progress, 35);
    }

    public BankAccountDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fills the 36-slot array by walking the view tree under root, then delegates to the
        // three-argument constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, includedLayouts, viewsWithIds));
    }
    /**
     * Casts each slot to its view type in the order the superclass parameters are declared, so a
     * slot number changed above must be changed here too. For example, tvBankName maps to 7, and
     * bindings[7] is passed in the bank-name position.
     */
    public BankAccountDetailsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (BrandingBaseBinding) bindings[3], (ConstraintLayout) bindings[14]
                , (AppCompatImageView) bindings[15], (AppCompatImageView) bindings[5]
                , (AppCompatImageView) bindings[23], (LinearLayoutCompat) bindings[19]
                , (LinearLayout) bindings[24], (ProgressBar) bindings[35]
                , (ProgressBar) bindings[25], (View) bindings[13]
                , (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[21]
                , (AppCompatTextView) bindings[18], (AppCompatTextView) bindings[16]
                , (AppCompatTextView) bindings[17], (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[30], (AppCompatTextView) bindings[22]
                , (AppCompatTextView) bindings[29], (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[34], (AppCompatTextView) bindings[32]
                , (AppCompatTextView) bindings[12]
        );
        // Makes this binding the branding binding's container, so a rebind that the branding
        // binding requests is routed through this one.
        setContainedBinding(brandingBinding);
        ((RelativeLayout) bindings[0]).setTag(null);
        ((ConstraintLayout) bindings[1]).setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        // Assigns rather than ORs, so a pending 0x1 is folded into the single full-rebind bit.
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        // The child is invalidated too, because its views are part of this layout.
        brandingBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // This binding's own mask is checked under the lock first; the child is asked only
            // when nothing is pending here.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (brandingBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean changed = false;
        // Only local field 0, the branding binding, is observed; any other id reports no change.
        if (localFieldId != 0) {
            return false;
        }
        BrandingBaseBinding changedBinding = (BrandingBaseBinding) object;
        if (fieldId == 0) {
            synchronized (this) {
                // Sets 0x1 without touching 0x2, so after construction and one branding change the
                // mask is 0x3 until executeBindings runs.
                dirtyFlags |= 0x1L;
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The mask is cleared before the child runs, so a change reported during that run is
            // recorded afresh.
            this.dirtyFlags = 0;
        }
        androidx.databinding.ViewDataBinding.executeBindingsOn(brandingBinding);
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included branding binding observes the same lifecycle.
        brandingBinding.setLifecycleOwner(lifecycleOwner);
    }
}
