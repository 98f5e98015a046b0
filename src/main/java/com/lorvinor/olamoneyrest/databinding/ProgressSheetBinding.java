/*
 * Concrete binding for the progress sheet layout. mapBindings fills a four-slot array with the
 * root ConstraintLayout, title, subtitle and ProgressBar, which the private constructor casts and
 * passes to AbstractProgressSheetBinding. The BottomSheetProgressViewModel arrives through
 * setVariable with BR.bindingId or through setViewModel, and is stored in the inherited field. A
 * dirty flag guarded by this object's lock tracks whether a binding pass is pending: it is set on
 * construction and by invalidateAll, and cleared by executeBindings.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

public class ProgressSheetBinding extends AbstractProgressSheetBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * -1 sets every bit, so a fresh binding reports pending bindings.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.progressSheetTitle, 1);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.progressSheetSubtitle, 2);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.progressSheetProgressBar, 3);
    }

    public ProgressSheetBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the root slot plus the three ids registered above.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public void setViewModel(BottomSheetProgressViewModel viewModel) {
        // Stores the reference, replacing any earlier one; null is accepted.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value marks a pending pass; requestRebind then schedules
            // executeBindings.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int bindingId, Object emoji, int localFieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean variableSet = true;
        // Only BR.bindingId is handled. The value is cast to BottomSheetProgressViewModel, so a
        // value of another type throws ClassCastException, and any other id returns false.
        if (BR.bindingId == variableId) {
            setViewModel((BottomSheetProgressViewModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private ProgressSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 (progressSheetTitle) becomes titleText, slot 2 subtitleText and slot 3
        // progressBar, matching the parameter order of AbstractProgressSheetBinding's constructor.
        super(bindingComponent, root, 0,
                (AppCompatTextView) bindings[1],
                (AppCompatTextView) bindings[2],
                (ProgressBar) bindings[3]);
        // Slot 0 is the root; the superclass has no field for it, so it is kept here.
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Its tag is cleared, then setRootTag stores this binding on root for later lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
