/*
 * Binds a LinearLayout that holds a single TextView and makes a tap on that text call
 * requestConsent on the current PLViewModel. setViewModel and invalidateAll set bits in a dirty
 * mask and request a rebind; executeBindings attaches the click listener only when bit 0x2, set by
 * invalidateAll, is present. The ViewModel is read at tap time, so swapping it needs no new
 * listener.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.generated.callback.ClickCallback;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

/**
 * Implementation of PL text binding.
 */
public class PLTextBindingImpl extends PLTextBinding implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is found by id; both slots are filled from binding tags, the root at 0
     * and the text at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private final View.OnClickListener mCallback1;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Bit 0x1 marks a new ViewModel and bit 0x2 a full invalidation; the constructor's
     * invalidateAll overwrites the initial -1 with 2.
     */
    private long mDirtyFlags = -1L;

    public PLTextBindingImpl(@Nullable DataBindingComponent bindingComponent, 
                             @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = false;
        // Any other id returns false; a value that is not a PLViewModel fails in the cast.
        if (BR.bindingId == variableId) {
            setViewModel((PLViewModel) variable);
            handled = true;
        }
        return handled;
    }

    public void setViewModel(@Nullable PLViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // ORed in so that a pending 0x2 from invalidateAll is kept and the listener still gets
            // attached.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(BR.bindingId);
        super.requestRebind();
    }

    @Override
    public final void handleClick(int source, View callbackArg_0) {
        // Read once so that the null check and the call see the same object; with no ViewModel set
        // the tap does nothing.
        PLViewModel viewModel = this.viewModel;
        boolean canClick = viewModel != null;
        if (canClick) {
            viewModel.requestConsent();
        }
    }

    private PLTextBindingImpl(DataBindingComponent bindingComponent, 
                              View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
        );
        // The text view and root were found by tag, so both tags are cleared after mapping.
        this.textView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Trace: after construction the flags are 2, so the listener is set; a later setViewModel
        // alone leaves 1 and skips this block.
        if ((dirtyFlags & 0x2L) != 0) {
            this.textView.setOnClickListener(mCallback1);
        }
    }
}
