/*
 * Binds the dual-SIM screen: a constraint root whose content layout includes the branding layout,
 * plus twenty id views for a warning, a heading and two SIM rows. There are no data variables, so
 * executeBindings writes nothing itself and only runs the branding binding's pending work.
 * Invalidation, pending checks and the lifecycle owner are all forwarded to that child. A change
 * reported for the child through observer slot 0 marks this binding dirty too.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;

public final class DualSimBinding extends DualSimBaseBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Tells mapBindings that the view in slot 1 (the content layout) includes
        // rzp_turbo_branding, whose binding goes in slot 2 of the 23-entry array. The id views
        // take slots 3 to 22, and slot 0 is the root.
        sIncludes = new ViewDataBinding.IncludedLayouts(23);
        sIncludes.setIncludes(1, new String[]{"rzp_turbo_branding"}, new int[]{2}, new int[]{R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.llWarning, 4);
        sViewsWithIds.put(R.id.ivWarningLogo, 5);
        sViewsWithIds.put(R.id.tvWarningText, 6);
        sViewsWithIds.put(R.id.tvHeading, 7);
        sViewsWithIds.put(R.id.tvChangeMobile, 8);
        sViewsWithIds.put(R.id.clSim1, 9);
        sViewsWithIds.put(R.id.cvLogo, 10);
        sViewsWithIds.put(R.id.ivLogo, 11);
        sViewsWithIds.put(R.id.llSim1, 12);
        sViewsWithIds.put(R.id.tvSim1Mobile, 13);
        sViewsWithIds.put(R.id.tvSim1Company, 14);
        sViewsWithIds.put(R.id.ivArrow, 15);
        sViewsWithIds.put(R.id.clSim2, 16);
        sViewsWithIds.put(R.id.cvLogo2, 17);
        sViewsWithIds.put(R.id.ivLogo2, 18);
        sViewsWithIds.put(R.id.llSim2, 19);
        sViewsWithIds.put(R.id.tvSim2Mobile, 20);
        sViewsWithIds.put(R.id.tvSim2Company, 21);
        sViewsWithIds.put(R.id.ivArrow2, 22);
    }


    /**
     * Bit 0x1 marks a branding binding change and 0x2 marks full invalidation; the value is -1
     * until the constructor calls invalidateAll.
     */
    public long dirtyFlags = -1;

    public DualSimBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    public DualSimBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[2], (LinearLayoutCompat) bindings[1]
        );
        // views with ids but no fields; only their types are checked
        ConstraintLayout clSim1 = (ConstraintLayout) bindings[9];
        ConstraintLayout clSim2 = (ConstraintLayout) bindings[16];
        RelativeLayout cvLogo = (RelativeLayout) bindings[10];
        RelativeLayout cvLogo2 = (RelativeLayout) bindings[17];
        AppCompatImageView ivArrow = (AppCompatImageView) bindings[15];
        AppCompatImageView ivArrow2 = (AppCompatImageView) bindings[22];
        AppCompatImageView ivLogo = (AppCompatImageView) bindings[11];
        AppCompatImageView ivLogo2 = (AppCompatImageView) bindings[18];
        AppCompatImageView ivWarningLogo = (AppCompatImageView) bindings[5];
        LinearLayout llSim1 = (LinearLayout) bindings[12];
        LinearLayout llSim2 = (LinearLayout) bindings[19];
        LinearLayout llWarning = (LinearLayout) bindings[4];
        View solidLine = (View) bindings[3];
        AppCompatTextView tvChangeMobile = (AppCompatTextView) bindings[8];
        AppCompatTextView tvHeading = (AppCompatTextView) bindings[7];
        AppCompatTextView tvSim1Company = (AppCompatTextView) bindings[14];
        AppCompatTextView tvSim1Mobile = (AppCompatTextView) bindings[13];
        AppCompatTextView tvSim2Company = (AppCompatTextView) bindings[21];
        AppCompatTextView tvSim2Mobile = (AppCompatTextView) bindings[20];
        AppCompatTextView tvWarningText = (AppCompatTextView) bindings[6];
        // Makes this binding the container of the included branding binding, so the child's rebind
        // requests go through this one.
        setContainedBinding(this.brandingBinding);
        this.contentLayout.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns 2, dropping any pending branding bit, and then invalidates the child as
            // well, so both are refreshed in the next pass.
            dirtyFlags = 2;
        }
        brandingBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the branding binding also counts, because executeBindings is what runs
        // it.
        if (brandingBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        // Ignores both arguments and returns true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the included binding so that both follow one lifecycle.
        brandingBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeBrandingBinding((com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeBrandingBinding(BrandingBaseBinding BrandingBinding, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true; any other id is ignored and returns
        // false.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // Clears all bits without reading them, because whatever the cause, the only work is
        // running the child's bindings.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        executeBindingsOn(brandingBinding);
    }
}
