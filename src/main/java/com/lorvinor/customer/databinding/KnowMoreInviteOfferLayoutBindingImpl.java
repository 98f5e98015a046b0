/*
 * Connects a referral info layout to a ReferralViewModel and a DebounceClickListener, keeping a
 * button's click handler and a text view's header in step with them. Setters and LiveData
 * callbacks only set bits in mDirtyFlags and request a rebind; executeBindings later takes those
 * bits and updates just the views they affect. Bit 0x1 marks a template LiveData change, 0x2 the
 * click listener, 0x4 the view model and 0x8 a full refresh. The template LiveData is observed
 * through slot 0, so its updates come back in through onFieldChange.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.customer.R;

public class KnowMoreInviteOfferLayoutBindingImpl extends ReferralBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * These views have IDs but no binding expressions and sit at fixed slots of the bindings
     * array: info_image at 3 and invite_earn_desc_list at 4.
     */
    private static final SparseIntArray sViewsWithIds;
    private OnClickListenerImpl mclickListenerImpl;
    /**
     * The flags start with every bit set, and the constructor's invalidateAll then narrows them to
     * the full-refresh bit.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.info_image, 3);
        sViewsWithIds.put(R.id.invite_earn_desc_list, 4);
    }

    public KnowMoreInviteOfferLayoutBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 5-slot array: slot 0 is the root, 1 and 2 are the text view and the
        // button, and 3 and 4 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private KnowMoreInviteOfferLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
                                                 Object[] bindings) {
        // The 1 tells the base class how many observable fields this binding tracks, matching the
        // single LiveData slot 0.
        super(bindingComponent, root, 1
                , (androidx.appcompat.widget.AppCompatButton) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );

        // This clears the tags that mapBindings used to locate these views.
        this.button.setTag(null);
        this.textView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);

        setRootTag(root);
        // Everything is marked dirty so the first executeBindings fills every view before any
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns instead of ORing, because 0x8 alone passes both the 0xa and 0xd masks
            // in executeBindings, so every view is refreshed.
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
        // Unknown IDs return false so the caller can tell the variable does not belong to this
        // layout; a value of the wrong type fails in the cast.
        if (17 == variableId) {
            setClickListener((quanolor.clicklistener.DebounceClickListener) variable);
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
        // Only fieldId 0 sets the template bit, and returning true asks the library to schedule a
        // rebind.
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
    public void setClickListener(quanolor.clicklistener.DebounceClickListener ClickListener) {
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
            // The flags are read and cleared under the same lock, so a setter running during
            // binding sets its bit for the next pass instead of having it lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        yoda.ui.referral.ReferralViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<yoda.ui.referral.model.ApplyReferralCodeTemplateModel> referralData = null;
        java.lang.String viewModelTemplateDescHeader = null;
        yoda.ui.referral.model.ApplyReferralCodeTemplateModel viewModelTemplate = null;
        quanolor.clicklistener.DebounceClickListener clickListener = this.clickListener;
        OnClickListenerImpl androidViewViewOnClickListenerImpl = null;

        // 0xa means a listener change or a full refresh. For example, after setViewModel only 0x4
        // is set, and 0x4 & 0xa is 0, so the button keeps its listener; 0x4 & 0xd is nonzero, so
        // the text updates.
        if ((dirtyFlags & 0xaL) != 0) {
            if (clickListener != null) {
                // read clickListener::onClick()
                androidViewViewOnClickListenerImpl = (mclickListenerImpl == null) ? (mclickListenerImpl = new OnClickListenerImpl()) : mclickListenerImpl;
                // One wrapper instance is reused across passes. A null clickListener skips this
                // block, leaving the local null so the button's listener is cleared.
                androidViewViewOnClickListenerImpl = androidViewViewOnClickListenerImpl.setValue(clickListener);
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {


            if (viewModel != null) {
                // read viewModel.template
                referralData = viewModel.getTemplate();
            }
            // This replaces whatever LiveData slot 0 observed before, so switching view models
            // stops updates from the old template.
            updateLiveDataRegistration(0, referralData);


            if (referralData != null) {
                // read viewModel.template.value
                viewModelTemplate = referralData.getValue();
            }


            if (viewModelTemplate != null) {
                // read viewModel.template.value.descHeader
                viewModelTemplateDescHeader = viewModelTemplate.descHeader;
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {

            this.button.setOnClickListener(androidViewViewOnClickListenerImpl);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // A null anywhere along view model, template or value leaves
            // viewModelTemplateDescHeader null, and that null is what gets passed in.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, viewModelTemplateDescHeader);
        }
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private quanolor.clicklistener.DebounceClickListener value;
        /**
         * setValue returns null for a null listener, so a caller assigning its result attaches
         * nothing instead of a wrapper around null.
         */
        public OnClickListenerImpl setValue(quanolor.clicklistener.DebounceClickListener value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // This forwards to the listener stored by setValue; executeBindings calls setValue
            // only with a non-null listener.
            this.value.onClick(arg0);
        }
    }

}
