/*
 * Binds the bottom sheet's views from two variables. setData and setLoading store a value, set a
 * bit in mDirtyFlags and request a rebind. executeBindings later copies and clears the bits under
 * a lock and updates only the views tied to the set bits. Bit 0 is loading, bit 1 is data and bit
 * 2 is a full rebind. Nothing is observed, so the views change only when a setter runs again or on
 * a full invalidate.
 */
package com.brasanix.finance.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brasanix.finance.BR;
import com.brasanix.ola_finance.utils.BottomSheetData;

public class BottomSheetDataBinding extends BottomSheetBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are no ID-only views and no includes, so every slot comes from a binding tag.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set; invalidateAll in the constructor then replaces this with 0x4.
     */
    private long mDirtyFlags = -1L;

    public BottomSheetDataBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root layout at 0, then the progress bar, icon, subtitle, title and submit
        // button at 1–5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private BottomSheetDataBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which is why onFieldChange has no cases and
        // always returns false.
        super(bindingComponent, root, 0
                , (Button) bindings[5]
                , (ImageView) bindings[2]
                , (ProgressBar) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
        );
        this.submitButton.setTag(null);
        this.iconView.setTag(null);
        // The root layout is kept here because the base class has no field for it.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != (long) 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Accepts BR.loading and BR.data; any other ID returns false and changes nothing.
        if (BR.loading == variableId) {
            setLoading((java.lang.Boolean) variable);
        } else if (BR.data == variableId) {
            setData((com.brasanix.ola_finance.utils.BottomSheetData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(com.brasanix.ola_finance.utils.BottomSheetData Data) {
        this.bottomSheetData = Data;
        synchronized (this) {
            // Bit 1 marks only the title and subtitle for refresh.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public void setLoading(java.lang.Boolean Loading) {
        this.loading = Loading;
        synchronized (this) {
            // Bit 0 marks only the three visibility-driven views for refresh.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loading);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int BottomSheetDataLoadingProgressBarProgressBarVisibleProgressBarGone = 0;
        int BottomSheetDataLoadingSubmitButtonViewGoneViewVisible = 0;
        // read com.brasanix.ola_finance.utils.BottomSheetData.getSubtitle()
        java.lang.String BottomSheetDataSubtitle = null;
        // read com.brasanix.ola_finance.utils.BottomSheetData.getTitle()
        java.lang.String BottomSheetDataTitle = null;
        // Variables are read once outside the lock; a setter that runs during the pass sets a new
        // bit and gets its own pass.
        java.lang.Boolean Loading = loading;
        int BottomSheetDataLoadingIconViewViewGoneViewVisible = 0;
        com.brasanix.ola_finance.utils.BottomSheetData Data = bottomSheetData;

        // 0x5 means loading or full rebind; safeUnbox treats a null loading as false.
        if ((dirtyFlags & 0x5L) != 0) {

            // read safeUnbox(Loading)
            boolean LoadingJavaLangObjectNull = androidx.databinding.ViewDataBinding.safeUnbox(Loading);
            if((dirtyFlags & 0x5L) != 0) {
                if(LoadingJavaLangObjectNull) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }
                // For example, loading true hides the icon and submit button and shows the
                // progress bar, while false or null does the reverse.
                if(LoadingJavaLangObjectNull) {
                        BottomSheetDataLoadingIconViewViewGoneViewVisible = View.GONE;
                }
                else {
                        BottomSheetDataLoadingIconViewViewGoneViewVisible = View.VISIBLE;
                }
                if(LoadingJavaLangObjectNull) {
                        BottomSheetDataLoadingProgressBarProgressBarVisibleProgressBarGone = View.VISIBLE;
                }
                else {
                        BottomSheetDataLoadingProgressBarProgressBarVisibleProgressBarGone = View.GONE;
                }
                if(LoadingJavaLangObjectNull) {
                        BottomSheetDataLoadingSubmitButtonViewGoneViewVisible = View.GONE;
                }
                else {
                        BottomSheetDataLoadingSubmitButtonViewGoneViewVisible = View.VISIBLE;
                }
        }
        // 0x6 means data or full rebind; the title comes from getHeader and the subtitle from
        // getFooter.
        if ((dirtyFlags & 0x6L) != 0) {

                // With null data both texts stay null and are passed to the views as null.
                if (Data != null) {
                    BottomSheetDataTitle = Data.getHeader();
                    BottomSheetDataSubtitle = Data.getFooter();
                }
        }
        // The apply steps reuse the same masks, so a data-only change leaves visibility untouched
        // and a loading-only change leaves the texts untouched.
        if ((dirtyFlags & 0x5L) != 0) {
            this.iconView.setVisibility(BottomSheetDataLoadingIconViewViewGoneViewVisible);
            this.progressBar.setVisibility(BottomSheetDataLoadingProgressBarProgressBarVisibleProgressBarGone);
            this.submitButton.setVisibility(BottomSheetDataLoadingSubmitButtonViewGoneViewVisible);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, BottomSheetDataTitle);
            TextViewBindingAdapter.setText(this.subtitleView, BottomSheetDataSubtitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): loading
        flag 1 (0x2L): data
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
