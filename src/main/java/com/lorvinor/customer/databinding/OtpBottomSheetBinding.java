/*
 * Builds the OTP bottom sheet's data binding from an inflated root. mapBindings fills a ten-slot
 * array: slot 0 is the root, and slots 1 to 9 come from the id table in the static block. The
 * private constructor casts each slot into its typed base-class field. The binding has no
 * variables or observed fields, so its dirty-flag handling only tracks whether a first pass is
 * still pending.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

public class OtpBottomSheetBinding extends OtpBottomSheetBaseBinding {
    /**
     * No included layouts, so mapBindings has nothing to resolve from includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each value is a slot in the bindings array. For example, bottom_sheet_rv maps to 7,
        // which is why the constructor reads bindings[7] as the RecyclerView.
        sViewsWithIds.put(R.id.constraintLayout, 1);
        sViewsWithIds.put(R.id.coordinate_layout, 2);
        sViewsWithIds.put(R.id.otp_container, 3);
        sViewsWithIds.put(R.id.tv_otp_text, 4);
        sViewsWithIds.put(R.id.tv_otp, 5);
        sViewsWithIds.put(R.id.bottom_sheet_scroll, 6);
        sViewsWithIds.put(R.id.bottom_sheet_rv, 7);
        sViewsWithIds.put(R.id.navigation_icon, 8);
        sViewsWithIds.put(R.id.share_icon, 9);
    }

    @NonNull
    private final CoordinatorLayout rootLayout;

    /**
     * Starts non-zero, so hasPendingBindings reports true until the first executeBindings clears
     * it.
     */
    private long mDirtyFlags = -1;

    public OtpBottomSheetBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array size: one slot for the root plus the nine ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }


    /**
     * Has nothing to apply, so a pass only resets the dirty flags under the lock.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that executeBindings and invalidateAll use to write the flags.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Setting any non-zero value marks the binding dirty. requestRebind then schedules a pass
        // that clears it again.
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * No observable fields are registered, which matches the 0 passed as the local field count, so
     * no change triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    private OtpBottomSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the base constructor, not the slot numbers. tvOtp is slot 5
        // and tvOtpText is slot 4, so both are passed in swapped slot order.
        super(bindingComponent, root, 0
                , (RecyclerView) bindings[7]
                , (NestedScrollView) bindings[6]
                , (ConstraintLayout) bindings[1]
                , (CoordinatorLayout) bindings[2]
                , (AppCompatImageView) bindings[8]
                , (ConstraintLayout) bindings[3]
                , (AppCompatImageView) bindings[9]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[4]
        );
        // Slot 0 holds the root view, so it must be a CoordinatorLayout or this cast throws.
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Clears the tag the root carried from inflation, before setRootTag attaches this binding
        // to the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first pass, so a new binding always starts
        // with pending bindings.
        invalidateAll();
    }

}
