/*
 * Connects the permission-settings dialog layout to its binding. The layout binds no variables;
 * its only observed data is a nested branding binding inside the content container. mapBindings
 * scans the view tree once into eight slots. The private constructor casts them into the parent's
 * fields and adopts the nested binding, while mDirtyFlags records whether a rebind is owed.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all pass through to the
 * branding binding, so one call covers both.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.R;

public class RzpTurboDialogPermissionSettingsBindingImpl extends RzpTurboDialogPermissionSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots are used: 0 is the root, 1 the content container, 2 the branding include,
        // and 3 to 7 the views with ids mapped next.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // Slot 1 is the parent of the include, whose binding object lands in slot 2; that is why
        // bindings[2] is cast to a binding type.
        sIncludes.setIncludes(1, new String[] {"rzp_turbo_branding"},
                new int[] {2}, new int[] {R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.ivWarningLogo, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.tvSteps, 6);
        // The button takes slot 7, the last one, which is why the constructor reads bindings[7]
        // for btnOpenSettings.
        sViewsWithIds.put(R.id.btnOpenSettings, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootConstraintLayout;

    public RzpTurboDialogPermissionSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RzpTurboDialogPermissionSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 covers only brandingLayout, which is field id 0.
        super(bindingComponent, root, 1
            , (com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding) bindings[2]
            , (com.razorpay.upi.turbo_view.custom.RZPLoadingButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        // Without this registration the parent class would not listen to the branding binding, and
        // onFieldChange would never see its changes.
        this.setContainedBinding(this.brandingLayout);
        this.llContent.setTag(null);
        this.rootConstraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootConstraintLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets flag 1 (0x2L) alone and discards flag 0. executeBindings never checks which
                // bit is set; it only clears them.
                mDirtyFlags = 0x2L;
        }
        brandingLayout.invalidateAll();
        // Schedules a later binding pass rather than running executeBindings at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending here, even when this binding's own
        // flags are zero.
        if (brandingLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The same lifecycle owner is handed to the nested binding so both observe under one
        // owner.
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
    private boolean onChangeBrandingLayout(com.razorpay.upi.turbo_view.databinding.RzpTurboBrandingBinding BrandingLayout, int fieldId) {
        // For BR._all, flag 0 is set and true is returned; any other field id is ignored and
        // returns false.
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
            mDirtyFlags = 0;
        }
        // The nested binding runs its own pending work after this binding's flags are cleared.
        executeBindingsOn(brandingLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): brandingLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
