/*
 * Concrete binding for the progress bottom sheet. The constructor finds the views by slot index
 * and creates two click callbacks. It then calls invalidateAll, whose binding pass sets those
 * callbacks on the confirm button and the icon image. A click reaches handleClick with the
 * callback's source id and calls the matching view model method, or does nothing while no model is
 * set. mDirtyFlags is guarded by synchronized(this) and shared by the setters and executeBindings:
 * setters raise bits and request a rebind, and executeBindings reads and clears them.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.generated.callback.ClickCallback;

public class BottomSheetProgressBindingImpl3 extends BottomSheetProgressBinding3 implements ClickCallback.ClickHandler {

    /**
     * The layout has no included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slots 0 to 2 (root, icon, button) are not in
     * this table; the constructor clears the tags of those three views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ViewIds.sheetContentLayout, 3);
        sViewsWithIds.put(ViewIds.sheetTimeText, 4);
        sViewsWithIds.put(ViewIds.sheetCloseIcon, 5);
        sViewsWithIds.put(ViewIds.sheetAmountText, 6);
        sViewsWithIds.put(ViewIds.sheetFooterText, 7);
        sViewsWithIds.put(ViewIds.sheetTitleText, 8);
        sViewsWithIds.put(ViewIds.sheetMessageText, 9);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Set on confirmButton; source id 2 makes handleClick call requestFinish.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Set on iconImage; source id 1 makes handleClick call requestDismiss.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    // bit 0x1: view model changed, bit 0x2: full rebind
    private long mDirtyFlags = -1L;

    /**
     * Ten slots: 0 to 2 plus the seven table entries 3 to 9.
     */
    public BottomSheetProgressBindingImpl3(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    /**
     * Casts follow the superclass parameter order, not slot order. For example, titleText is
     * bindings[8] because sheetTitleText maps to 8. Zero local fields matches onFieldChange
     * observing nothing.
     */
    private BottomSheetProgressBindingImpl3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatButton) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
                , (android.widget.RelativeLayout) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
        );
        this.confirmButton.setTag(null);
        this.iconImage.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root view with this binding so it can be found from the view later.
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorvinor.olamoneyrest.generated.callback.ClickCallback(this, 2);
        mCallback1 = new com.lorvinor.olamoneyrest.generated.callback.ClickCallback(this, 1);
        invalidateAll();
    }

    /**
     * Assigns 2 rather than OR-ing it in, so bit 0x1 is dropped; executeBindings never tests 0x1,
     * so nothing is lost. The rebind request happens outside the lock.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * True from construction until executeBindings clears the flags, and again after any setter.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.bindingId is accepted; other ids return false so the caller can try another binding.
     * A value of the wrong type fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.bindingId == variableId) {
            setViewModel((com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The field is written before the flag is raised, so any later pass or click sees the new
     * model. executeBindings acts only on 0x2, so a new model changes no views; clicks still use
     * it because handleClick reads the field at click time.
     */
    @Override
    public void setViewModel(@Nullable com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bindingId);
        super.requestRebind();
    }

    /**
     * Nothing is observed (zero local fields), so no field change ever requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Flags are copied and cleared under the lock, so a bit raised while the pass runs is kept for
     * the next pass. Example: after the constructor and setViewModel the flags are 3; bit 0x2
     * installs the listeners and the flags become 0.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.confirmButton.setOnClickListener(mCallback2);
            this.iconImage.setOnClickListener(mCallback1);
        }
    }

    /**
     * The field is read once into a local, so the null check and the call use the same reference
     * even if setViewModel runs meanwhile. Source ids other than 1 and 2 fall through the switch
     * and do nothing, and so does a null view model.
     */
    @Override
    public final void handleClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;


        switch (sourceId) {
            case 1: {


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.requestDismiss();

                }
                break;
            }
            case 2: {


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.requestFinish();

                }
                break;
            }
        }

    }
}
