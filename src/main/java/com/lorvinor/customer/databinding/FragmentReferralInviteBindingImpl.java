/*
 * Keeps the referral invite views in step with a ReferralViewModel and a DebounceClickListener. A
 * setter or an observed change ORs a bit into mDirtyFlags and requests a rebind. executeBindings
 * later takes and clears those bits and rewrites only the views whose mask overlaps them. The view
 * model's campaign feed, loading flag and template are observed through LiveData slots 0 to 2, and
 * changes from the included share-code binding arrive as local field id 3. The listener and view
 * model are handed down to includedLayout, which is invalidated, given the lifecycle owner and
 * executed together with this binding.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;

import yoda.rearch.CustomScrollView;
import yoda.rearch.core.rideservice.discovery.CampaignFeedModel;
import yoda.ui.referral.ReferralUtils;
import yoda.ui.referral.ReferralViewModel;
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Binds the referral invite screen to a ReferralViewModel and a DebounceClickListener, and passes
 * both on to the included share-code layout (includedLayout). Bits in mDirtyFlags decide which
 * groups of views are rewritten on each pass.
 */
public class FragmentReferralInviteBindingImpl extends ReferralBinding4 {

    /**
     * Tells mapBindings that the root view at index 0 includes layout_share_code_with_action, and
     * that its binding takes index 10 of the 23-slot bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that carry no binding expressions to indexes 11 to 22, so mapBindings
     * still finds them and the constructor can pass them to the superclass.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(23);
        sIncludes.setIncludes(0, new String[] {"layout_share_code_with_action"}, new int[] {10}, new int[] {com.lorvinor.customer.R.layout.layout_share_code_with_action});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lorvinor.customer.R.id.referral_scroll_view, 11);
        sViewsWithIds.put(com.lorvinor.customer.R.id.header_layout, 12);
        sViewsWithIds.put(com.lorvinor.customer.R.id.vert_guideline_60, 13);
        sViewsWithIds.put(com.lorvinor.customer.R.id.banner_image, 14);
        sViewsWithIds.put(com.lorvinor.customer.R.id.your_invites_header, 15);
        sViewsWithIds.put(com.lorvinor.customer.R.id.referral_dashboard, 16);
        sViewsWithIds.put(com.lorvinor.customer.R.id.vert_guideline_50, 17);
        sViewsWithIds.put(com.lorvinor.customer.R.id.label_earned_amount, 18);
        sViewsWithIds.put(com.lorvinor.customer.R.id.label_pending_amount, 19);
        sViewsWithIds.put(com.lorvinor.customer.R.id.vertical_separator, 20);
        sViewsWithIds.put(com.lorvinor.customer.R.id.horizontal_separator, 21);
        sViewsWithIds.put(com.lorvinor.customer.R.id.bonus_offers, 22);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // listeners
    private OnClickListenerImpl mClickListenerImpl;

    // bits 0-3: campaign feed, loading, template, share code layout; bit 4: click listener; bit 5: view model; bit 6: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL ;
    /**
     * Walks the view tree once through mapBindings to fill the 23-slot array, then hands the array
     * to the private constructor.
     */
    public FragmentReferralInviteBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private FragmentReferralInviteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed local fields, matching ids 0 to 3 in onFieldChange. Each
        // cast relies on the layout putting a view of that type at that index.
        super(bindingComponent, root
            , 4
            , (AppCompatTextView) bindings[5]
            , (AppCompatImageView) bindings[7]
            , (AppCompatImageView) bindings[14]
            , (RelativeLayout) bindings[9]
            , (AppCompatTextView) bindings[6]
            , (EpoxyRecyclerView) bindings[22]
            , (AppCompatTextView) bindings[3]
            , (ConstraintLayout) bindings[12]
            , (View) bindings[21]
            , (AppCompatTextView) bindings[1]
            , (AppCompatTextView) bindings[2]
            , (AppCompatTextView) bindings[18]
            , (AppCompatTextView) bindings[19]
            , (AppCompatTextView) bindings[4]
            , (ProgressBar) bindings[8]
            , (CardView) bindings[16]
            , (CustomScrollView) bindings[11]
            , (ReferralBinding3) bindings[10]
            , (Guideline) bindings[17]
            , (Guideline) bindings[13]
            , (View) bindings[20]
            , (AppCompatTextView) bindings[15]
            );
        // Clears the tag mapBindings used to find each bound view, so the tag no longer marks it
        // once binding is set up.
        this.actionText.setTag(null);
        this.leftIcon.setTag(null);
        this.lifetimeValueLayout.setTag(null);
        this.footerText.setTag(null);
        this.fareText.setTag(null);
        this.infoText.setTag(null);
        this.etaText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.totalRefText.setTag(null);
        this.totalProgress.setTag(null);
        // Marks includedLayout as contained in this binding, so it is bound as part of this one
        // rather than scheduling passes of its own.
        setContainedBinding(this.includedLayout);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first full pass; until it runs, no view shows view model data.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x40 rather than ORing it in. Every mask tested in executeBindings
     * includes 0x40, so the next pass rewrites every bound view. The included binding is
     * invalidated too, so its views are rebuilt in the same pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        includedLayout.invalidateAll();
        requestRebind();
    }

    /**
     * Reports true while this binding has any bit set or the included binding still has work, so a
     * caller waiting on this binding also waits for the share-code layout.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Variable id 17 is the click listener and 37 the view model. Any other id changes nothing and
     * returns false, so a caller can tell the variable does not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (17 == variableId) {
            setClickListener((DebounceClickListener) variable);
        }
        else if (37 == variableId) {
            setViewModel((ReferralViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only records the listener and sets bit 0x10; views pick it up in the next executeBindings,
     * where a null listener removes the click handlers.
     */
    @Override
    public void setClickListener(DebounceClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Bit 0x20 is in the feed, loading, template and 0x60 masks. A new view model therefore
     * re-reads all three LiveData values, moves their observers, and reaches includedLayout in the
     * next pass.
     */
    @Override
    public void setViewModel(ReferralViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    /**
     * Passes the owner on, so LiveData bound inside includedLayout is observed with the same
     * lifecycle as these views.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includedLayout.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Called when an observed object reports a change; the local field id picks the handler and
     * ids outside 0 to 3 return false. A true result asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCampaignFeed((MutableLiveData<CampaignFeedModel>) object, fieldId);
            case 1 :
                return onChangeBooleanState((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeReferralTemplate((LiveData<ApplyReferralCodeTemplateModel>) object, fieldId);
            case 3 :
                return onChangeShareCodeBinding((ReferralBinding3) object, fieldId);
        }
        return false;
    }
    /**
     * Only a change reported as BR._all marks the feed dirty; any other field id returns false and
     * schedules nothing.
     */
    private boolean onChangeCampaignFeed(MutableLiveData<CampaignFeedModel> ViewModelCampaignFeed, int fieldId) {
        if (fieldId == com.lorvinor.customer.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks the loading bit so the next pass re-reads the Boolean and updates both loading-driven
     * views.
     */
    private boolean onChangeBooleanState(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == com.lorvinor.customer.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Marks the template bit, which drives the amount texts, the amount colour, the header and the
     * CTA text.
     */
    private boolean onChangeReferralTemplate(LiveData<ApplyReferralCodeTemplateModel> ViewModelTemplate, int fieldId) {
        if (fieldId == com.lorvinor.customer.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeShareCodeBinding(ReferralBinding3 ShareCodeBinding, int fieldId) {
        // This sets bit 3, which no mask below tests. It only triggers a pass that ends in
        // executeBindingsOn(includedLayout).
        if (fieldId == com.lorvinor.customer.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the bits under the lock. A change that lands while views are being
        // written sets fresh bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads both fields once, so the whole pass works from one listener and one view model
        // even if a setter runs meanwhile.
        DebounceClickListener clickListener = this.mClickListener;
        ReferralViewModel viewModel = this.mViewModel;
        OnClickListenerImpl clickListenerOnClick = null;
        // The adapter is created once and reused; setValue only repoints it. With a null listener
        // clickListenerOnClick stays null, and the three views below lose their handlers.
        if ((dirtyFlags & 0x50L) != 0 && clickListener != null) {
            if (mClickListenerImpl == null) {
                mClickListenerImpl = new OnClickListenerImpl();
            }
            clickListenerOnClick = mClickListenerImpl.setValue(clickListener);
        }
        int viewModelCampaignFeedCardsViewVISIBLEViewGONE = 0;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        int colorCodeEarningAmountDkGreenDkBlack = 0;
        String viewModelTemplateHeader = null;
        String viewModelTemplateDescCta = null;
        String viewModelTemplateEarningAmount = null;
        String viewModelTemplatePendingAmount = null;
        boolean hasPendingAmount = false;
        boolean hasEarningAmount = false;

        // 0x67 groups the three LiveData bits with the view model and invalidate bits. Inside it,
        // only a LiveData whose own bit or whose owner changed is read again.
        if ((dirtyFlags & 0x67L) != 0) {

            if ((dirtyFlags & 0x61L) != 0) {

                    LiveData<CampaignFeedModel> viewModelCampaignFeed = null;
                    if (viewModel != null) {
                        // read viewModel.campaignFeed
                        viewModelCampaignFeed = viewModel.getCampaignFeed();
                    }
                    // Points observer slot 0 at the current feed LiveData, so a replaced view
                    // model no longer drives these views through its old feed; null clears the
                    // slot.
                    updateLiveDataRegistration(0, viewModelCampaignFeed);

                    CampaignFeedModel viewModelCampaignFeedGetValue = null;
                    if (viewModelCampaignFeed != null) {
                        viewModelCampaignFeedGetValue = viewModelCampaignFeed.getValue();
                    }

                    ArrayList<ParsedCampaign<Campaign>> viewModelCampaignFeedCards = null;
                    if (viewModelCampaignFeedGetValue != null) {
                        viewModelCampaignFeedCards = viewModelCampaignFeedGetValue.cards;
                    }

                    // A null view model, feed value or cards list counts as no cards, and so does
                    // an empty list; in each case footerText is hidden.
                    boolean hasCards = (viewModelCampaignFeedCards != null ? viewModelCampaignFeedCards.size() : 0) > 0;
                // Bits 0x200 and 0x400, like the branch bits set further down, live only in the
                // local copy for the rest of this pass and are not written back to mDirtyFlags.
                if((dirtyFlags & 0x61L) != 0) {
                    if(hasCards) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }

                    viewModelCampaignFeedCardsViewVISIBLEViewGONE = hasCards ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    LiveData<Boolean> viewModelLoading = null;
                    if (viewModel != null) {
                        // read viewModel.loading
                        viewModelLoading = viewModel.getLoading();
                    }
                    // Slot 1 follows the loading LiveData the same way slot 0 follows the feed.
                    updateLiveDataRegistration(1, viewModelLoading);

                    // safeUnbox turns a missing LiveData or a null value into false, so until a
                    // value arrives both loading-driven views are GONE.
                    boolean viewModelLoadingGetValueBoolean0 = safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
                if((dirtyFlags & 0x62L) != 0) {
                    if(viewModelLoadingGetValueBoolean0) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                    // Example: loading true gives VISIBLE to both lifetimeValueLayout and
                    // totalProgress; false or null gives GONE to both.
                    viewModelLoadingViewVISIBLEViewGONE = viewModelLoadingGetValueBoolean0 ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    LiveData<ApplyReferralCodeTemplateModel> viewModelTemplate = null;
                    if (viewModel != null) {
                        // read viewModel.template
                        viewModelTemplate = viewModel.getTemplate();
                    }
                    // Slot 2 follows the template LiveData; a new view model moves it along with
                    // slots 0 and 1.
                    updateLiveDataRegistration(2, viewModelTemplate);

                    ApplyReferralCodeTemplateModel viewModelTemplateGetValue = null;
                    if (viewModelTemplate != null) {
                        viewModelTemplateGetValue = viewModelTemplate.getValue();
                    }

                    // With no template value all four strings stay null. infoText and etaText are
                    // then cleared, and both amounts fall back to lbl_zero below.
                    if (viewModelTemplateGetValue != null) {
                        viewModelTemplatePendingAmount = viewModelTemplateGetValue.pendingAmount;
                        viewModelTemplateHeader = viewModelTemplateGetValue.header;
                        viewModelTemplateDescCta = viewModelTemplateGetValue.descCta;
                        viewModelTemplateEarningAmount = viewModelTemplateGetValue.earningAmount;
                    }

                    // Only null counts as missing here; any non-null pending amount is shown as
                    // given.
                    hasPendingAmount = viewModelTemplatePendingAmount != null;
                    // The colour follows ReferralUtils.hasNonZeroDigits, while the shown text
                    // depends only on null. A non-null earning amount can therefore still be drawn
                    // in dk_black when that check returns false.
                    boolean viewModelTemplateEarningAmountNonZero = ReferralUtils.hasNonZeroDigits(viewModelTemplateEarningAmount);
                    hasEarningAmount = viewModelTemplateEarningAmount != null;
                if((dirtyFlags & 0x64L) != 0) {
                    if(hasPendingAmount) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x64L) != 0) {
                    if(viewModelTemplateEarningAmountNonZero) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if((dirtyFlags & 0x64L) != 0) {
                    if(hasEarningAmount) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }

                    // green when something has been earned, black otherwise
                    colorCodeEarningAmountDkGreenDkBlack = viewModelTemplateEarningAmountNonZero ? getColorFromResource(fareText, com.lorvinor.customer.R.color.dk_green) : getColorFromResource(fareText, com.lorvinor.customer.R.color.dk_black);
            }
        }

        String pendingAmountOrZero = null;
        String earningAmountOrZero = null;
        // Uses the same 0x64 mask as the block above, which lies inside 0x67, so hasPendingAmount
        // and hasEarningAmount are always computed before being read here. Example: a null
        // pendingAmount puts the lbl_zero text in totalRefText, while an earningAmount of "120" is
        // shown as is.
        if ((dirtyFlags & 0x64L) != 0) {
                pendingAmountOrZero = hasPendingAmount ? viewModelTemplatePendingAmount : totalRefText.getResources().getString(com.lorvinor.customer.R.string.lbl_zero);
                earningAmountOrZero = hasEarningAmount ? viewModelTemplateEarningAmount : fareText.getResources().getString(com.lorvinor.customer.R.string.lbl_zero);
        }

        // The three views get the wrapped listener, while includedLayout receives the
        // DebounceClickListener itself.
        if ((dirtyFlags & 0x50L) != 0) {

                this.actionText.setOnClickListener(clickListenerOnClick);
                this.leftIcon.setOnClickListener(clickListenerOnClick);
                this.etaText.setOnClickListener(clickListenerOnClick);
                this.includedLayout.setClickListener(clickListener);
        }
        // lifetimeValueLayout and totalProgress always share the loading visibility.
        if ((dirtyFlags & 0x62L) != 0) {

                this.lifetimeValueLayout.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
                this.totalProgress.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x61L) != 0) {

                this.footerText.setVisibility(viewModelCampaignFeedCardsViewVISIBLEViewGONE);
        }
        // Colour, amounts, header and CTA all come from the same template snapshot taken above.
        if ((dirtyFlags & 0x64L) != 0) {

                this.fareText.setTextColor(colorCodeEarningAmountDkGreenDkBlack);
                TextViewBindingAdapter.setText(this.fareText, earningAmountOrZero);
                TextViewBindingAdapter.setText(this.infoText, viewModelTemplateHeader);
                TextViewBindingAdapter.setText(this.etaText, viewModelTemplateDescCta);
                TextViewBindingAdapter.setText(this.totalRefText, pendingAmountOrZero);
        }
        // A change to the template, feed or loading flag alone does not pass the view model to
        // includedLayout again.
        if ((dirtyFlags & 0x60L) != 0) {

                this.includedLayout.setViewModel(viewModel);
        }
        // Runs last, so the listener and view model handed to includedLayout above are applied in
        // this same pass.
        executeBindingsOn(includedLayout);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        /**
         * Target of forwarded clicks, repointed by setValue on each pass that has 0x10 or 0x40
         * set.
         */
        private DebounceClickListener value;
        /**
         * Returns this when a target was stored and null otherwise, so a view given the result
         * gets no listener rather than one that would forward to null.
         */
        public OnClickListenerImpl setValue(DebounceClickListener value) {
            this.value = value;
                return value == null ? null : this;
        }
        /**
         * Hands the clicked view to the current DebounceClickListener; any debouncing is left to
         * that class.
         */
        @Override
        public void onClick(View view) {
            this.value.onClick(view);
        }
    }
}
