/*
 * Builds the OTP binding by locating the layout's views, casting them into the base class fields,
 * and tracking a dirty flag that drives rebinding. Construction finds the views through
 * sViewsWithIds and passes them to the base class, tags the root, then calls invalidateAll to
 * schedule a rebind. executeBindings only clears the flag, because no view expressions are bound
 * here. The view model setter just stores its value, so changing the model never schedules new
 * work.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class OtpActivityBindingImpl extends OtpActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is reserved for
     * the root, so the seven ids take slots 1 to 7 and 8 is passed as the array size.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ViewIds.otp_text_view1, 1);
        sViewsWithIds.put(ViewIds.otp_toolbar, 2);
        sViewsWithIds.put(ViewIds.otp_text_view2, 3);
        sViewsWithIds.put(ViewIds.otp_custom_otp_text_view, 4);
        sViewsWithIds.put(ViewIds.otp_text_view3, 5);
        sViewsWithIds.put(ViewIds.otp_text_view, 6);
        sViewsWithIds.put(ViewIds.otp_progress_button, 7);
    }

    /**
     * Non-zero means bindings are pending. It starts with every bit set, invalidateAll sets it to
     * 0x2, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public OtpActivityBindingImpl(DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 8, sIncludes, sViewsWithIds));
    }

    private OtpActivityBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // The casts follow the slot numbers above. For example, otp_custom_otp_text_view is mapped
        // to 4, so objects[4] becomes customOtpTextView, and the root at objects[0] becomes
        // constraintLayout. A slot whose view has a different type fails here with
        // ClassCastException.
        super(component, view, 0, (AppCompatTextView) objects[1], (ConstraintLayout) objects[0], (AppCompatTextView) objects[3], (ProgressButton) objects[7], (AppCompatTextView) objects[5], (Toolbar) objects[2], (CustomOtpTextView) objects[4], (TextView) objects[6]);
        constraintLayout.setTag(null);
        // Clearing the root's tag first and then calling setRootTag attaches this binding to the
        // root view, so the binding can be found from that view later.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only stores the model; it neither marks mDirtyFlags nor requests a rebind.
     */
    public void setViewModel(TransactionOtpViewModel _viewModel) {
        this.viewModel = _viewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no observable fields are registered (0 is passed as the local
        // field count).
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.bindingId == variableId) {
            setViewModel((TransactionOtpViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
