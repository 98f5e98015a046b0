/*
 * Finds the OTP screen's views for OtpVerifyBinding and keeps the usual dirty-flag bookkeeping,
 * but binds nothing: executeBindings only clears the flags. setViewModel stores the ViewModel
 * without setting a flag or requesting a rebind, so no view here reads from it. The root
 * ConstraintLayout is slot 0, and the seven views mapped by id fill slots 1 to 7.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOtpViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

/**
 * Implementation of OTP verification binding.
 */
public class OtpVerifyBindingImpl extends OtpVerifyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each view id maps to its slot, and the private constructor casts by slot; for example
     * ViewIds.otp_verify_button at 7 becomes the ProgressButton verifyButton.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.otp_resend_text, 1);
        sViewsWithIds.put(ViewIds.otp_toolbar, 2);
        sViewsWithIds.put(ViewIds.otp_subtitle_text, 3);
        sViewsWithIds.put(ViewIds.otp_view, 4);
        sViewsWithIds.put(ViewIds.otp_error_text, 5);
        sViewsWithIds.put(ViewIds.otp_phone_text, 6);
        sViewsWithIds.put(ViewIds.otp_verify_button, 7);
    }

    /**
     * -1 marks everything pending until the constructor's invalidateAll sets it to 2 and the first
     * executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public OtpVerifyBindingImpl(@Nullable DataBindingComponent bindingComponent, 
                                @NonNull View root) {
        // 8 covers slots 0 through 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 stands for a full rebind, though executeBindings here does no more than
            // clear it.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = false;
        // Ids that do not match return false; a matching id with a value of another type fails in
        // the cast.
        if (BR.bindingId == variableId) {
            setViewModel((TransactionOtpViewModel) variable);
            handled = true;
        }
        return handled;
    }

    /**
     * No flag is set and no rebind is requested, because executeBindings reads nothing from the
     * ViewModel.
     */
    public void setViewModel(@Nullable TransactionOtpViewModel viewModel) {
        this.viewModel = viewModel;
    }

    private OtpVerifyBindingImpl(DataBindingComponent bindingComponent, 
                                 View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (AppCompatTextView) bindings[3]
                , (ProgressButton) bindings[7]
                , (AppCompatTextView) bindings[5]
                , (Toolbar) bindings[2]
                , (CustomOtpTextView) bindings[4]
                , (TextView) bindings[6]
        );
        // The root is found by its binding tag, which is cleared here once mapping is done.
        this.otpContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Taking the lock makes the cleared flags visible to hasPendingBindings, which then
        // returns false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
