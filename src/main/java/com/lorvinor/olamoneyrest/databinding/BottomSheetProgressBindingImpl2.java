/*
 * Concrete binding for the bottom-sheet progress layout. The constructor maps the root into slot 0
 * and four child views into slots 1 to 4 by id, hands them to the base class, and schedules one
 * binding pass. That pass only clears the dirty bits and updates no view. setViewModel stores the
 * reference without marking anything dirty or requesting a rebind.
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

public class BottomSheetProgressBindingImpl2 extends BottomSheetProgressBinding2  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots: title 1, content 2, container 3, progress button 4; the root is slot 0 and has no
     * entry.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.progressTitle, 1);
        sViewsWithIds.put(ViewIds.progressContent, 2);
        sViewsWithIds.put(ViewIds.progressContainer, 3);
        sViewsWithIds.put(ViewIds.progressButton, 4);
    }

    public BottomSheetProgressBindingImpl2(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BottomSheetProgressBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (com.lorvinor.olamoneyrest.core.widgets.ProgressButton) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (ConstraintLayout) bindings[0]
            );
        // The base class already holds the root, so here its binding tag is simply cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for a full rebind; after construction no other bit is set in this
                // class.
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
        // Accepts only the shared binding variable id; any other id returns false and leaves the
        // model as it was.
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
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, the pass resets the flags, and hasPendingBindings then returns
            // false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
