/*
 * Binds the bank selection layout to a BankListViewModel; the only view set from data is the
 * progress bar, which is driven by isLoading. Setting the view model, or a change in isLoading,
 * sets a dirty bit and requests a rebind. executeBindings then takes and clears those bits,
 * re-registers the isLoading observer and shows or hides the progress bar. The included action bar
 * binding is a child, and it gets the same invalidation, pending checks, execution and lifecycle
 * owner.
 */
package com.razorpay.upi.turbo_view.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.upi.turbo_view.R;
import com.razorpay.upi.turbo_view.viewmodel.BankListViewModel;

public final class BankSelectionBindingImpl extends BankSelectionBinding {
    /**
     * The layout maps nine views; slot 1 hosts the included action bar, whose binding goes into
     * slot 4 of the bindings array.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes =
            new ViewDataBinding.IncludedLayouts(9);
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes.setIncludes(1, new String[]{"rzp_turbo_upi_action_bar2"}, new int[]{4}, new int[]{R.layout.rzp_turbo_upi_action_bar2});
        // Maps view ids to slots in the bindings array; for example, rvBanks goes to slot 7, which
        // the constructor casts to RecyclerView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.cvActionBar, 5);
        sViewsWithIds.put(R.id.rvPopularBanks, 6);
        sViewsWithIds.put(R.id.rvBanks, 7);
        sViewsWithIds.put(R.id.tvNoResultFound, 8);
    }

    public long dirtyFlags = -1;

    public BankSelectionBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public BankSelectionBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        // Slot 4 holds the included action bar binding, slot 1 the container, slot 2 the progress
        // bar, slots 7 and 6 the bank lists and slot 8 the no-result label.
        super(bindingComponent, root, (BankSearchBinding) bindings[4],
                (LinearLayout) bindings[1],
                (ProgressBar) bindings[2],
                (RecyclerView) bindings[7],
                (RecyclerView) bindings[6],
                (AppCompatTextView) bindings[8]);
        // Links the action bar as a child, so its rebind requests go through this binding.
        setContainedBinding(this.actionBar);
        this.llContainer.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 16 falls inside the 0x16 mask that executeBindings tests, so a full invalidation
            // always re-reads isLoading.
            dirtyFlags = 16;
        }
        this.actionBar.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (this.actionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlagsCopy = 0;
        // The flags are read and cleared under the lock, so a change that arrives during binding
        // sets fresh bits and asks for another pass instead of being lost.
        synchronized (this) {
            dirtyFlagsCopy = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BankListViewModel viewModel = this.viewModel;
        // Starts at 0, which is View.VISIBLE, so the progress bar shows unless isLoading reads
        // false.
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        // 0x16 covers the view model bit 0x2, the isLoading bit 0x4 and the invalidateAll value
        // 16; the action bar bit 0x1 on its own skips this block.
        if ((dirtyFlagsCopy & 0x16L) != 0) {
            ObservableBoolean viewModelIsLoading = viewModel != null ? viewModel.isLoading : null;
            // Moves the slot 2 listener onto the current isLoading field, so its changes reach
            // onChangeViewModelIsLoading; a null view model clears the slot.
            updateRegistration(2, viewModelIsLoading);

            // read viewModel.isLoading.get()
            boolean viewModelIsLoadingGet = viewModelIsLoading != null ? viewModelIsLoading.get() : false;
            if ((dirtyFlagsCopy & 0x16L) != 0) {
                dirtyFlagsCopy |= viewModelIsLoadingGet ? 64L : 32L;
            }
            // A null view model or a null isLoading also counts as false. For example, isLoading
            // true leaves 0 (VISIBLE), while false gives GONE.
            if (!viewModelIsLoadingGet) {
                viewModelIsLoadingViewVISIBLEViewGONE = View.GONE;
            }
        }
        if ((dirtyFlagsCopy & 0x16L) != 0) {
            this.progressBar.setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
        }
        executeBindingsOn(this.actionBar);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 4:
                // the activity variable is accepted but not bound
                break;
            case 29:
                setViewModel((BankListViewModel) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setViewModel(BankListViewModel viewModel) {
        // Registers the new view model in slot 1 before storing it, so its property changes reach
        // onChangeViewModel.
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the action bar, slot 1 the view model and slot 2 isLoading; each handler sets
        // its own dirty bit and asks for a rebind only for field id 0.
        switch (localFieldId) {
            case 0:
                return onChangeActionBar(fieldId);
            case 1:
                return onChangeViewModel(fieldId);
            case 2:
                return onChangeViewModelIsLoading((ObservableBoolean) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeActionBar(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelIsLoading(ObservableBoolean object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        actionBar.setLifecycleOwner(lifecycleOwner);
    }
}
