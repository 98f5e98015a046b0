/*
 * Implements the bank screen binding. The constructor finds views by index, links the included
 * action bar and marks everything dirty. Changes are kept as bits in mDirtyFlags: 1 for the action
 * bar, 2 for the viewmodel, 4 for the viewmodel's dataLoading flag and 16 for full invalidation.
 * Observable changes arrive through onFieldChange by slot and set bits. executeBindings takes and
 * clears the bits, and when 2, 4 or 16 is set it shows or hides the progress bar from dataLoading.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.BR;
import com.razorpay.upi.turbo_view.BankSelectionActivity;
import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList;

public class RzpTurboActivityBankBindingImpl extends RzpTurboActivityBankBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Nine view slots. Slot 1 (llActionBar) includes the rzp_turbo_upi_action_bar2 layout,
        // whose binding lands in slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1,
                new String[]{"rzp_turbo_upi_action_bar2"},
                new int[]{4},
                new int[]{R.layout.rzp_turbo_upi_action_bar2});
        // Views that have ids but no binding expressions, mapped to slots 3 and 5 to 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.cvActionBar, 5);
        sViewsWithIds.put(R.id.rvPopularBanks, 6);
        sViewsWithIds.put(R.id.rvBanks, 7);
        sViewsWithIds.put(R.id.tvNoResultFound, 8);
    }

    private final ConstraintLayout mboundView0;
    /**
     * Starts with all bits set; the constructor's invalidateAll then leaves only bit 16.
     */
    private long mDirtyFlags = -1L;

    public RzpTurboActivityBankBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private RzpTurboActivityBankBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: 0 for the action bar, 1 for the viewmodel and 2 for dataLoading,
        // matching the onFieldChange cases.
        super(bindingComponent, root, 3
                , (RzpTurboUpiActionBar2Binding) bindings[4]
                , (CardView) bindings[5]
                , (LinearLayout) bindings[1]
                , (ProgressBar) bindings[2]
                , (RecyclerView) bindings[7]
                , (RecyclerView) bindings[6]
                , (View) bindings[3]
                , (AppCompatTextView) bindings[8]
        );
        this.setContainedBinding(this.actionBar);
        this.llActionBar.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progress.setTag(null);
        this.setRootTag(root);
        // Forces a full first pass: bit 16 is inside mask 22, so the progress bar is bound on the
        // first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 16 alone already covers every binding here.
            mDirtyFlags = 16L;
        }
        actionBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending if this binding has any dirty bit or the included action bar has pending work.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (actionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids this layout does not declare, so callers can tell the variable was
        // ignored.
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((BankSelectionActivity) variable);
        } else if (BR.viewmodel == variableId) {
            setViewmodel((ViewModelBankList) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setActivity(BankSelectionActivity Activity) {
        // Only stores the value: no dirty bit is set, and executeBindings never reads mActivity.
        this.mActivity = Activity;
    }

    @Override
    public void setViewmodel(ViewModelBankList Viewmodel) {
        // Moves slot 1 observation to the new viewmodel, then sets bit 2 and requests a rebind so
        // dataLoading is read again.
        updateRegistration(1, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeActionBar((RzpTurboUpiActionBar2Binding) object, fieldId);
            case 1:
                return onChangeViewmodel((ViewModelBankList) object, fieldId);
            case 2:
                return onChangeViewmodelDataLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeActionBar(RzpTurboUpiActionBar2Binding ActionBar, int fieldId) {
        // Only BR._all marks the binding dirty; other field ids return false. Bit 1 is outside
        // mask 22, so the include rebinds itself.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewmodel(ViewModelBankList Viewmodel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewmodelDataLoading(ObservableBoolean ViewmodelDataLoading, int fieldId) {
        // ObservableBoolean.set reports BR._all, so a changed dataLoading sets bit 4.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and then clearing under the lock lets changes made during this pass set bits for
        // the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int ViewmodelDataLoadingViewVISIBLEViewGONE = 0;
        com.razorpay.upi.turbo_view.viewmodel.ViewModelBankList viewmodel = mViewmodel;
        boolean viewmodelDataLoadingGet = false;
        androidx.databinding.ObservableBoolean viewmodelDataLoading = null;

        // Mask 22 is 2|4|16: a new viewmodel, a dataLoading change or full invalidation. Bit 1
        // alone skips this block.
        if ((dirtyFlags & 22) != 0) {


            if (viewmodel != null) {
                viewmodelDataLoading = viewmodel.dataLoading;
            }
            // Points slot 2 at the current viewmodel's dataLoading, or clears it when there is
            // none, so a replaced viewmodel's flag stops triggering rebinds.
            updateRegistration(2, viewmodelDataLoading);


            // With no viewmodel or no flag the value stays false, so the progress bar is hidden.
            if (viewmodelDataLoading != null) {
                viewmodelDataLoadingGet = viewmodelDataLoading.b();
            }
            if ((dirtyFlags & 22) != 0) {
                if (viewmodelDataLoadingGet) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }


            // Example: dataLoading true gives VISIBLE; false or missing gives GONE.
            ViewmodelDataLoadingViewVISIBLEViewGONE = ((viewmodelDataLoadingGet) ? (View.VISIBLE) : (View.GONE));
        }


        if ((dirtyFlags & 22) != 0) {

            this.progress.setVisibility(ViewmodelDataLoadingViewVISIBLEViewGONE);
        }
        // Runs on every pass so the included action bar applies its own pending bindings.
        ViewDataBinding.executeBindingsOn(actionBar);
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Passes the owner on so the included binding observes with the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        actionBar.setLifecycleOwner(lifecycleOwner);
    }

}
