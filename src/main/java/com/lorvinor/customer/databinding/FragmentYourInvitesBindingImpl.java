/*
 * Binds an invites summary to a MyInvites value, a DebounceClickListener and a ReferralViewModel,
 * and nests the share-code layout (includedBinding) inside the view at index 2. Setters OR a bit
 * into mDirtyFlags and request a rebind. executeBindings then takes the bits and rewrites the
 * title, subtitle and counts text, the two referee-list containers, imgLeading's click handler and
 * the values handed to includedBinding. referralInfo is held as a plain value, not observed, so
 * changes made inside it are picked up only on a pass with bit 0x2 or 0x10 set.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import yoda.ui.referral.ReferralViewModel;
import yoda.ui.referral.model.MyInvites;
import yoda.ui.referral.model.RefereeDetails;
import quanolor.clicklistener.DebounceClickListener;

public class FragmentYourInvitesBindingImpl extends ReferralInvitesBinding {

    /**
     * The view at index 2 includes layout_share_code_with_action, and its binding takes index 7 of
     * the 11 slots.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with ids but no binding expressions go to indexes 8 to 10.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(2, new String[] {"layout_share_code_with_action"}, new int[] {7}, new int[] {com.lorvinor.customer.R.layout.layout_share_code_with_action});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lorvinor.customer.R.id.referralCreative, 8);
        sViewsWithIds.put(com.lorvinor.customer.R.id.your_invites_header, 9);
        sViewsWithIds.put(com.lorvinor.customer.R.id.invites_list, 10);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Bound layout at index 5 whose visibility is always the reverse of containerLayout's.
     */
    @NonNull
    private final ConstraintLayout mboundView5;
    // listeners
    private OnClickListenerImpl mClickListenerImpl;

    // bit 0: share code layout; bit 1: referral info; bit 2: click listener; bit 3: view model; bit 4: invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL ;
    public FragmentYourInvitesBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentYourInvitesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the included share-code binding, handled as id 0 in
        // onFieldChange.
        super(bindingComponent, root
            , 1
            , (AppCompatImageView) bindings[1]
            , (RecyclerView) bindings[10]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[3]
            , (ConstraintLayout) bindings[2]
            , (AppCompatImageView) bindings[8]
            , (ReferralBinding3) bindings[7]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[9]
            );
        this.imgLeading.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (ConstraintLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        this.containerLayout.setTag(null);
        // Marks includedBinding as contained, so it is bound as part of this binding's passes.
        setContainedBinding(this.includedBinding);
        this.actionText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x10 is in the 0x12, 0x14 and 0x18 masks, so the pass after this rewrites every bound view,
     * and the included binding is invalidated alongside.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        includedBinding.invalidateAll();
        requestRebind();
    }

    /**
     * Reports pending work while this binding or the included share-code binding still has bits
     * set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Ids 22, 17 and 37 select referral info, click listener and view model; any other id returns
     * false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (22 == variableId) {
                setReferralInfo((MyInvites) variable);
            }
            else if (17 == variableId) {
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
     * Bit 0x2 is only in the 0x12 mask, so a new MyInvites rewrites texts and list visibility but
     * not the click handler or includedBinding.
     */
    @Override
    public void setReferralInfo(MyInvites ReferralInfo) {
        this.referralInfo = ReferralInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setClickListener(DebounceClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    /**
     * Bit 0x8 feeds only the 0x18 mask; this layout does not read the view model itself and passes
     * it straight to includedBinding.
     */
    @Override
    public void setViewModel(ReferralViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    /**
     * Passes the owner on so LiveData bound inside includedBinding is observed with the same
     * lifecycle.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includedBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeShareCodeBinding((ReferralBinding3) object, fieldId);
        }
        return false;
    }
    private boolean onChangeShareCodeBinding(ReferralBinding3 ShareCodeBinding, int fieldId) {
        // This sets bit 0, which no mask tests. It only triggers a pass that ends in
        // executeBindingsOn(includedBinding).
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
        String referralInfoHeader = null;
        String referralInfoSubHeader = null;
        String stringFormatInvitesHeaderText = null;
        int referralInfoRefereeDetailsSizeViewVISIBLEViewGONE = 0;
        int referralInfoRefereeDetailsEmptyViewVISIBLEViewGONE = 0;
        MyInvites referralInfo = this.referralInfo;
        DebounceClickListener clickListener = this.clickListener;
        ReferralViewModel viewModel = this.viewModel;
        View.OnClickListener clickListenerOnClick = null;

        if ((dirtyFlags & 0x12L) != 0) {

                    ArrayList<RefereeDetails> referralInfoRefereeDetails = null;
                    Integer referralInfoCompletedInvites = null;
                    Integer referralInfoPendingInvites = null;
                    // With a null referralInfo every value stays null: title and subtitle are
                    // cleared, the counts go to String.format as nulls, and the list size counts
                    // as 0.
                    if (referralInfo != null) {
                        // read referralInfo.refereeDetails
                        referralInfoRefereeDetails = referralInfo.getRefereeDetails();
                        // read referralInfo.subHeader
                        referralInfoSubHeader = referralInfo.getSubHeader();
                        // read referralInfo.completedInvites
                        referralInfoCompletedInvites = referralInfo.getCompletedInvites();
                        referralInfoHeader = referralInfo.getHeader();
                        // read referralInfo.pendingInvites
                        referralInfoPendingInvites = referralInfo.getPendingInvites();
                    }

                    // Visibility depends on the list's size, not on completedInvites or
                    // pendingInvites, which only feed the formatted text.
                    int referralInfoRefereeDetailsSize = 0;
                    if (referralInfoRefereeDetails != null) {
                        // read referralInfo.refereeDetails.size()
                        referralInfoRefereeDetailsSize = referralInfoRefereeDetails.size();
                    }

                    // read String.format(@string/invites_header_text, referralInfo.completedInvites, referralInfo.pendingInvites)
                    stringFormatInvitesHeaderText = String.format(actionText.getResources().getString(com.lorvinor.customer.R.string.invites_header_text), referralInfoCompletedInvites, referralInfoPendingInvites);

                    // A null referralInfo or a null list counts as size 0, so exactly one of
                    // containerLayout and mboundView5 is visible. With 0 referees the empty
                    // layout is VISIBLE and the list container GONE; with 3 it is the reverse.
                    boolean referralInfoRefereeDetailsEmpty = referralInfoRefereeDetailsSize == 0;
                    boolean referralInfoRefereeDetailsNonEmpty = referralInfoRefereeDetailsSize > 0;
                // Bits 0x20 to 0x100 exist only in the local copy for the rest of this pass and
                // are not written back to mDirtyFlags.
                if((dirtyFlags & 0x12L) != 0) {
                    if(referralInfoRefereeDetailsEmpty) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x12L) != 0) {
                    if(referralInfoRefereeDetailsNonEmpty) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    referralInfoRefereeDetailsEmptyViewVISIBLEViewGONE = referralInfoRefereeDetailsEmpty ? View.VISIBLE : View.GONE;
                    referralInfoRefereeDetailsSizeViewVISIBLEViewGONE = referralInfoRefereeDetailsNonEmpty ? View.VISIBLE : View.GONE;
        }
        // 0x14 = click listener (0x4) | invalidate all (0x10). With a null listener, imgLeading
        // loses its handler.
        if ((dirtyFlags & 0x14L) != 0) {

                if (clickListener != null) {
                    // read (clickListener)::onClick

                    if (mClickListenerImpl == null) {
                        mClickListenerImpl = new OnClickListenerImpl();
                    }
                    clickListenerOnClick = mClickListenerImpl.setValue(clickListener);
                }
        }
        // imgLeading gets the wrapped listener, while includedBinding receives the
        // DebounceClickListener itself.
        if ((dirtyFlags & 0x14L) != 0) {

                this.imgLeading.setOnClickListener(clickListenerOnClick);
                this.includedBinding.setClickListener(clickListener);
        }
        // The texts and both visibilities come from the same referralInfo snapshot, so they change
        // together in one pass.
        if ((dirtyFlags & 0x12L) != 0) {

                this.mboundView5.setVisibility(referralInfoRefereeDetailsSizeViewVISIBLEViewGONE);
                TextViewBindingAdapter.setText(this.subtitleText, referralInfoSubHeader);
                TextViewBindingAdapter.setText(this.titleText, referralInfoHeader);
                this.containerLayout.setVisibility(referralInfoRefereeDetailsEmptyViewVISIBLEViewGONE);
                TextViewBindingAdapter.setText(this.actionText, stringFormatInvitesHeaderText);
        }
        // Only a new view model or invalidate all passes the view model to includedBinding again.
        if ((dirtyFlags & 0x18L) != 0) {

                this.includedBinding.setViewModel(viewModel);
        }
        // Runs last, so the listener and view model handed to includedBinding above are applied in
        // this same pass.
        executeBindingsOn(includedBinding);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener {
        private DebounceClickListener value;
        /**
         * Returns null for a null target, so imgLeading ends up with no listener rather than one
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
