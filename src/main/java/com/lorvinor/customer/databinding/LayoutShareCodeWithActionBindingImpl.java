/*
 * Keeps a referral-code share row in step with a ReferralViewModel and a View.OnClickListener. It
 * shows the template's referral code, enables the message and action button only when that code is
 * not blank, and routes clicks from both the action button and the icon to the one listener.
 * Setters and the template LiveData callback only set bits in mDirtyFlags (0x1 template, 0x2
 * listener, 0x4 view model, 0x8 full refresh) and request a rebind. executeBindings then reads and
 * clears those bits and applies only the updates whose masks match.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.customer.R;

import yoda.ui.referral.ReferralUtils;

public class LayoutShareCodeWithActionBindingImpl extends ReferralBinding3 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private OnClickListenerImpl mclickListenerImpl;
    private long mDirtyFlags = -1;
    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        // Slots 4 and 5 of the bindings array hold views that have IDs but no expressions.
        sViewsWithIds.put(R.id.referral_code_view, 4);
        sViewsWithIds.put(R.id.your_referral_code, 5);
    }

    public LayoutShareCodeWithActionBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has six slots: 0 is the root, 1 messageText, 2 iconImage, 3 actionButton, then
        // the two ID-only views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LayoutShareCodeWithActionBindingImpl(DataBindingComponent bindingComponent, View root,
                                                 Object[] bindings) {
        // The 1 is the number of observable fields, that is the template LiveData in slot 0.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatButton) bindings[3]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        );

        this.actionButton.setTag(null);
        this.iconImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.messageText.setTag(null);

        setRootTag(root);
        // This sets the full-refresh bit so the first pass enables, fills and wires every bound
        // view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x8 passes all of the 0xf, 0xd and 0xa masks, so every update in
            // executeBindings runs.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Any other ID returns false so callers know the variable is not part of this layout.
        if (17 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        } else if (37 == variableId) {
            setViewModel((yoda.ui.referral.ReferralViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onReferralDataChanged((androidx.lifecycle.LiveData<yoda.ui.referral.model.ApplyReferralCodeTemplateModel>) object, fieldId);
        }
        return false;
    }

    private boolean onReferralDataChanged(androidx.lifecycle.LiveData<yoda.ui.referral.model.ApplyReferralCodeTemplateModel> ReferralData
            , int fieldId) {
        // Only fieldId 0 marks the template dirty; returning true schedules a rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setViewModel(yoda.ui.referral.ReferralViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking the snapshot and clearing it inside one lock keeps a bit set by a concurrent
            // setter for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean hasReferralCode = false;
        yoda.ui.referral.ReferralViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<yoda.ui.referral.model.ApplyReferralCodeTemplateModel> referralData = null;
        java.lang.String viewModelTemplateReferralCode = null;
        yoda.ui.referral.model.ApplyReferralCodeTemplateModel viewModelTemplate = null;
        android.view.View.OnClickListener clickListener = this.clickListener;
        OnClickListenerImpl androidViewViewOnClickListenerImpl = null;

        // 0xf matches any flag, so the listener wrapper, the template read and hasReferralCode are
        // recomputed on every pass, even when only the listener changed.
        if ((dirtyFlags & 0xfL) != 0) {

            if (clickListener != null) {
                // read clickListener::onClick()
                androidViewViewOnClickListenerImpl = (mclickListenerImpl == null) ? (mclickListenerImpl = new OnClickListenerImpl()) : mclickListenerImpl;
                androidViewViewOnClickListenerImpl = androidViewViewOnClickListenerImpl.setValue(clickListener);
            }

            if (viewModel != null) {
                // read viewModel.template
                referralData = viewModel.getTemplate();
            }
            // This swaps the observed LiveData in slot 0, so after setViewModel only the new
            // template's changes trigger rebinds.
            updateLiveDataRegistration(0, referralData);


            if (referralData != null) {
                // read viewModel.template.value
                viewModelTemplate = referralData.getValue();
            }


            if (viewModelTemplate != null) {
                // read viewModel.template.value.referralCode
                viewModelTemplateReferralCode = viewModelTemplate.referralCode;
            }


            // read !(viewModel.template.value.referralCode.isBlank())
            hasReferralCode = !(ReferralUtils.isBlank(viewModelTemplateReferralCode));
        }
        // 0xd covers template, view model or full refresh, so a listener-only change skips this
        // block. For example, a code of "ABC" makes hasReferralCode true, and both views are
        // enabled and show ABC. With no view model the code is null, and enabling depends on what
        // ReferralUtils.isBlank returns for null.
        if ((dirtyFlags & 0xdL) != 0) {

            this.actionButton.setEnabled(hasReferralCode);
            this.messageText.setEnabled(hasReferralCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, viewModelTemplateReferralCode);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // The adapter sets the listener and then the clickable state from hasReferralCode, so
            // a blank code leaves the button unclickable even though a listener is attached.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.actionButton, androidViewViewOnClickListenerImpl, hasReferralCode);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The icon gets the same wrapper with no dependency on the referral code, and only
            // when the listener or full-refresh bit is set.
            this.iconImage.setOnClickListener(androidViewViewOnClickListenerImpl);
        }
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private android.view.View.OnClickListener value;
        /**
         * The wrapper is reused; when attached by executeBindings it was given a non-null
         * listener, so onClick has something to forward to.
         */
        public OnClickListenerImpl setValue(android.view.View.OnClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClick(arg0);
        }
    }

}
