/*
 * Binds the bottom-sheet button layout to a BottomSheetProgressViewModel. The views are located
 * once, at construction. On the first binding pass one click listener is attached to the action
 * button, and it calls requestFinish on whatever model is set at click time. A long of dirty bits,
 * guarded by the object lock, records pending work: setViewModel and invalidateAll set bits and
 * request a rebind, and executeBindings swaps the bits to zero and acts only on the invalidate-all
 * bit.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;

public class BottomSheetButtonBindingImpl extends BottomSheetButtonBinding implements com.lorvinor.olamoneyrest.generated.callback.ClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array filled by mapBindings: icon 2, subtitle 3, title 4. Slot
     * 0 is the root and slot 1, the action button, has no entry, so it is found by its binding tag
     * instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.buttonSheetIcon, 2);
        sViewsWithIds.put(ViewIds.subtitle, 3);
        sViewsWithIds.put(ViewIds.buttonSheetTitle, 4);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    private final android.view.View.OnClickListener mCallback2;

    public BottomSheetButtonBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots, for the root plus the four views, matching the indexes read in the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BottomSheetButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the binding tag that was used to find the button, leaving the view's tag unset.
        this.actionButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorvinor.olamoneyrest.generated.callback.ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything; it replaces the all-ones start value, so the
                // first pass sees only this bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.bindingId == variableId) {
            setViewModel((com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks a model change, but executeBindings does not test it, so a new model
            // does not reattach the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bindingId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full rebind attaches the listener. After setViewModel alone the flags are 0x1,
        // and 0x1 & 0x2 is 0, so nothing is touched.
        if ((dirtyFlags & 0x2L) != 0) {
            this.actionButton.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        boolean viewModelJavaLangObjectNull;
        // Reads the field at click time, so a model set after binding still receives the click.
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no model set, the click does nothing.
        if (viewModelJavaLangObjectNull) {
            viewModel.requestFinish();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
