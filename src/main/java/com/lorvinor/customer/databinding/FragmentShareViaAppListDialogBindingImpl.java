/*
 * Binds a contact-sync block to a ReferralViewModel, observing its template LiveData in slot 0.
 * The template's contactSyncBlock sets the visibility of container and divider, and its sync card
 * supplies the texts of title and footer. A setter or a template change ORs a bit into mDirtyFlags
 * and requests a rebind. executeBindings takes the bits and rewrites the views whose mask overlaps
 * them. The click listener is wrapped in a reused OnClickListenerImpl and set only on container.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.customer.R;

import yoda.ui.referral.ReferralUtils;
import yoda.ui.referral.ReferralViewModel;
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel;
import yoda.ui.referral.model.ContactSyncModel;
import yoda.ui.referral.model.SyncCard;
import quanolor.clicklistener.DebounceClickListener;

public class FragmentShareViaAppListDialogBindingImpl extends ReferralBinding5 {

    /**
     * This layout includes no other layouts, so sIncludes stays null.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with ids but no binding expressions go to indexes 5 to 7 of the 8-slot bindings array.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_share_with, 5);
        sViewsWithIds.put(R.id.list, 6);
        sViewsWithIds.put(R.id.icon, 7);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    private OnClickListenerImpl mClickListenerImpl;

    // bit 0: template; bit 1: click listener; bit 2: view model; bit 3: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL ;
    public FragmentShareViaAppListDialogBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentShareViaAppListDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the template LiveData, matching the single case in
        // onFieldChange.
        super(bindingComponent, root
            , 1
            , (FrameLayout) bindings[2]
            , (AppCompatImageView) bindings[7]
            , (AppCompatTextView) bindings[3]
            , (View) bindings[1]
            , (RecyclerView) bindings[6]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[4]
            );
        // Clears the tag mapBindings used to find each bound view, so the tag no longer marks it
        // once binding is set up.
        this.container.setTag(null);
        this.title.setTag(null);
        this.divider.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.footer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x8 is in both the 0xa and 0xd masks, so the following pass rewrites visibility, both texts
     * and the click handler.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * There is no included binding, so only this binding's own bits count.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * In this layout the view model has id 27 and the listener 17; any other id changes nothing
     * and returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (17 == variableId) {
            setClickListener((DebounceClickListener) variable);
        }
        else if (27 == variableId) {
            setViewModel((ReferralViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x2 is tested only by the 0xa mask, so a new listener resets container's click handler
     * and nothing else.
     */
    @Override
    public void setClickListener(DebounceClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Bit 0x4 is in the 0xd mask, so a new view model re-reads the template and moves observer
     * slot 0 to its LiveData.
     */
    @Override
    public void setViewModel(ReferralViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeReferralTemplate((LiveData<ApplyReferralCodeTemplateModel>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a change reported as BR._all marks the template dirty; any other field id returns
     * false.
     */
    private boolean onChangeReferralTemplate(LiveData<ApplyReferralCodeTemplateModel> ViewModelTemplate, int fieldId) {
        if (fieldId == com.lorvinor.customer.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the bits under the lock, so a change during the pass sets fresh
        // bits for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ApplyReferralCodeTemplateModel viewModelTemplateGetValue = null;
        int viewModelTemplateGetValueContactSyncBlockViewVISIBLEViewGONE = 0;
        String viewModelTemplateGetValueContactSyncBlockGetSyncCardDesc = null;
        ContactSyncModel viewModelTemplateGetValueContactSyncBlock = null;
        LiveData<ApplyReferralCodeTemplateModel> viewModelTemplate = null;
        String viewModelTemplateGetValueContactSyncBlockGetSyncCardHeader = null;
        View.OnClickListener clickListenerOnClick = null;
        SyncCard viewModelTemplateGetValueContactSyncBlockGetSyncCard = null;
        DebounceClickListener clickListener = this.mClickListener;
        ReferralViewModel viewModel = this.mViewModel;

        // 0xa is the listener bit plus invalidate all. With a null listener clickListenerOnClick
        // stays null and container's handler is removed at the end.
        if ((dirtyFlags & 0xaL) != 0) {

                if (clickListener != null) {
                    // read (clickListener)::onClick

                    if (mClickListenerImpl == null) {
                        mClickListenerImpl = new OnClickListenerImpl();
                    }
                    clickListenerOnClick = mClickListenerImpl.setValue(clickListener);
                }
        }
        // 0xd covers template, view model and invalidate all. The chain view model, template,
        // value, contactSyncBlock and sync card is null-checked at each step, and a null leaves
        // every later value null.
        if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.template
                        viewModelTemplate = viewModel.getTemplate();
                    }
                    // Points slot 0 at the current template LiveData, or clears it when there is
                    // no view model.
                    updateLiveDataRegistration(0, viewModelTemplate);


                    if (viewModelTemplate != null) {
                        // read viewModel.template.getValue()
                        viewModelTemplateGetValue = viewModelTemplate.getValue();
                    }


                    if (viewModelTemplateGetValue != null) {
                        // read viewModel.template.getValue().contactSyncBlock
                        viewModelTemplateGetValueContactSyncBlock = viewModelTemplateGetValue.contactSyncBlock;
                    }


                    // read ReferralUtils.contactSyncVisibility(viewModel.template.getValue().contactSyncBlock)
                    viewModelTemplateGetValueContactSyncBlockViewVISIBLEViewGONE = ReferralUtils.contactSyncVisibility(viewModelTemplateGetValueContactSyncBlock);


                    if (viewModelTemplateGetValueContactSyncBlock != null) {
                        // read viewModel.template.getValue().contactSyncBlock.getSyncCard()
                        viewModelTemplateGetValueContactSyncBlockGetSyncCard = viewModelTemplateGetValueContactSyncBlock.getSyncCard();
                    }


                    // Header and description come from the same card; with no card both title and
                    // footer are cleared.
                    if (viewModelTemplateGetValueContactSyncBlockGetSyncCard != null) {
                        // read viewModel.template.getValue().contactSyncBlock.getSyncCard().getHeader()
                        viewModelTemplateGetValueContactSyncBlockGetSyncCardHeader = viewModelTemplateGetValueContactSyncBlockGetSyncCard.getHeader();
                        viewModelTemplateGetValueContactSyncBlockGetSyncCardDesc = viewModelTemplateGetValueContactSyncBlockGetSyncCard.getDesc();
                    }

        }

        // container and divider always receive the same visibility value.
        if ((dirtyFlags & 0xdL) != 0) {

                this.container.setVisibility(viewModelTemplateGetValueContactSyncBlockViewVISIBLEViewGONE);
                TextViewBindingAdapter.setText(this.title, viewModelTemplateGetValueContactSyncBlockGetSyncCardHeader);
                this.divider.setVisibility(viewModelTemplateGetValueContactSyncBlockViewVISIBLEViewGONE);
                TextViewBindingAdapter.setText(this.footer, viewModelTemplateGetValueContactSyncBlockGetSyncCardDesc);
        }
        if ((dirtyFlags & 0xaL) != 0) {

                this.container.setOnClickListener(clickListenerOnClick);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private DebounceClickListener value;
        /**
         * Returns null for a null target, so container ends up with no listener rather than one
         * forwarding to null.
         */
        public OnClickListenerImpl setValue(DebounceClickListener value) {
            this.value = value;
                return value == null ? null : this;
        }
        /**
         * Hands the clicked view to the current DebounceClickListener.
         */
        @Override
        public void onClick(View view) {
            this.value.onClick(view);
        }
    }
}
