/*
 * Binds the retry screen: a constraint root whose content layout includes the branding layout,
 * plus a divider, warning icon, heading and two loading buttons found by id. It holds no data
 * variables, so its only binding work is running the nested branding binding. Invalidation,
 * pending checks and the lifecycle owner are all forwarded to that child, and a change in the
 * child sets this binding's dirty bit.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.custom.RZPLoadingButton;

public final class RetryBinding extends RetryBaseBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // The 8-entry array puts the root in slot 0 and the content layout in slot 1, with
        // rzp_turbo_branding included into slot 2. The id views take slots 3 to 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(1, new String[]{"rzp_turbo_branding"}, new int[]{2}, new int[]{R.layout.rzp_turbo_branding});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.solidLine, 3);
        sViewsWithIds.put(R.id.ivWarningLogo, 4);
        sViewsWithIds.put(R.id.tvHeading, 5);
        sViewsWithIds.put(R.id.btnTryAgain, 6);
        sViewsWithIds.put(R.id.btnChangeNumber, 7);
    }


    public long dirtyFlags = -1;

    public RetryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public RetryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (com.razorpay.upi.turbo_view.databinding.BrandingBaseBinding) bindings[2], (LinearLayoutCompat) bindings[1]
        );
        // views with ids but no fields; only their types are checked
        RZPLoadingButton btnChangeNumber = (RZPLoadingButton) bindings[7];
        RZPLoadingButton btnTryAgain = (RZPLoadingButton) bindings[6];
        AppCompatImageView ivWarningLogo = (AppCompatImageView) bindings[4];
        View solidLine = (View) bindings[3];
        AppCompatTextView tvHeading = (AppCompatTextView) bindings[5];
        // Makes this binding the container of the branding binding, so the child's rebind requests
        // go through this one.
        setContainedBinding(this.brandingBinding);
        this.contentLayout.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks full invalidation and 0x1 a branding change. The child is invalidated
            // too, so its views are refreshed in the same pass.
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
        // Child work counts as pending because executeBindings is what runs it.
        if (brandingBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the included binding on the same lifecycle owner as this one.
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
        // Bits are cleared unread, because every cause leads to the same call below.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        executeBindingsOn(brandingBinding);
    }
}
