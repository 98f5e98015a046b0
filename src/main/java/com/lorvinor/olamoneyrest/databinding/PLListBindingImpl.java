/*
 * Binds the list layout to a PLViewModel so that tapping the title calls requestConsent on the
 * model set at that moment. The constructor locates the views, creates one click callback and
 * schedules a full binding pass, which attaches that callback to the title. Dirty bits in a long,
 * guarded by the object lock, track pending work: setViewModel sets 0x1 and invalidateAll sets
 * 0x2, and executeBindings acts only on 0x2.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;

public class PLListBindingImpl extends PLListBinding implements com.lorvinor.olamoneyrest.generated.callback.ClickCallback.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots: subtitle 2, icon 3, action 4, list 5. The root is slot 0, and the title, slot 1, has
     * no id entry, so it is found by its binding tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.listSubtitle, 2);
        sViewsWithIds.put(ViewIds.listIcon, 3);
        sViewsWithIds.put(ViewIds.listAction, 4);
        sViewsWithIds.put(ViewIds.listRecycler, 5);
    }
    // views
    @NonNull
    private final LinearLayout container;
    // listeners
    private final android.view.View.OnClickListener mCallback1;

    public PLListBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, for the root plus the five views passed to the base class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PLListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            );
        // The title was found by its binding tag; clearing the tag leaves the view's tag unset.
        this.title.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.lorvinor.olamoneyrest.generated.callback.ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 replaces the all-ones start value, so the first pass sees a full rebind
                // and attaches the listener.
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
            setViewModel((com.lorvinor.olamoneyrest.presentation.PLViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.lorvinor.olamoneyrest.presentation.PLViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 records the model change, but the binding pass does not test it, so the
            // listener stays as attached.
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
        // and 0x1 & 0x2 is 0, so the title is not touched.
        if ((dirtyFlags & 0x2L) != 0) {
            this.title.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        boolean viewModelJavaLangObjectNull;
        // Reads the field at click time, so a model set after the last binding pass still receives
        // the tap.
        com.lorvinor.olamoneyrest.presentation.PLViewModel viewModel = this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no model set, tapping the title does nothing.
        if (viewModelJavaLangObjectNull) {
            viewModel.requestConsent();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
