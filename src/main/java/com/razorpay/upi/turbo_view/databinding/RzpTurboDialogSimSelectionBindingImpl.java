/*
 * Binds the sim selection dialog layout to typed view fields and keeps its one included branding
 * binding in step with it. The static tables tell mapBindings where each view lands in a 23-slot
 * array. The private constructor casts those slots into the superclass fields and then marks
 * everything dirty. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each
 * forward to brandingLayout, so the whole dialog refreshes as one unit. mDirtyFlags is the shared
 * state: onChangeBrandingLayout sets it and executeBindings clears it, under the object's lock.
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
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboDialogSimSelectionBindingImpl extends RzpTurboDialogSimSelectionBinding {

    /**
     * Describes the include: the view in slot 1 holds a rzp_turbo_branding layout whose binding is
     * stored in slot 2.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Holds 23 slots: 0 is the root, 1 is llContent, 2 is the branding include and 3 to 22 are
        // the views that have ids. The size must match the 23 passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(23);
        sIncludes.setIncludes(
            1, new String[] { "rzp_turbo_branding" }
        , new int[] { 2 }
        , new int[] { R.layout.rzp_turbo_branding });
        // Maps each view id to its slot. For example R.id.tvSim1Mobile lands in bindings[13],
        // which the constructor passes on as a text view.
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
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public RzpTurboDialogSimSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills the array, which the private
        // constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogSimSelectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, the single observed field brandingLayout. The casts
        // follow the superclass parameter order, not slot order, so reordering the ids above means
        // updating these indexes too.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[4]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        // Links the included branding binding to this one so that its rebinds run as part of this
        // binding's pass.
        setContainedBinding(this.brandingLayout);
        // Clears the tag that was used to find these unnamed views during mapping, leaving the
        // tags free for other uses.
        this.llContent.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so a later bind or lookup on the same view returns
        // it.
        setRootTag(root);
        // Runs last, after every field is assigned, because invalidateAll reaches brandingLayout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 1, the invalidate-all bit, and replaces any earlier bits. Bit 0 is
                // set only when the branding binding reports a change.
                mDirtyFlags = 0x2L;
        }
        // Invalidates the include as well, so both bind on the next pass.
        brandingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's own flags first, under the lock, before asking the include.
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
        // Reports any variable id as set without storing it. executeBindings reads no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the include, so any lifecycle-aware values in it follow this
        // dialog's lifecycle.
        brandingLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBrandingLayout((com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBrandingLayout(RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // Only a change to all of the include's fields (BR._all) marks this binding dirty. Any
        // other field id returns false and schedules nothing.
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
            // Clears the flags before binding the include, so a change that arrives during the
            // pass sets a fresh bit and triggers another rebind.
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
