/*
 * Concrete binding for the bottom sheet progress layout: it finds the layout's views, sends the
 * action button's clicks to the current ViewModel and tracks pending work in a dirty-flag bitmask.
 * setViewModel and invalidateAll set bits and request a rebind; executeBindings later reads and
 * clears the bits under the lock and attaches the click listener only when bit 0x2 is set. A click
 * reads the ViewModel at that moment, so replacing the ViewModel never requires the listener to be
 * attached again.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.generated.callback.ClickCallback;
import com.lorvinor.olamoneyrest.presentation.BottomSheetProgressViewModel;

/**
 * Implementation of bottom sheet progress sheet binding.
 */
public class BottomSheetProgressBindingImpl extends BottomSheetProgressBinding 
        implements ClickCallback.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots in the bindings array. For example ViewIds.progress_close_icon
     * goes to slot 16, which the private constructor casts to ImageView and passes as closeIcon.
     * Slots 0 and 1 have no entry because the root and the action button are found through their
     * binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.progress_info_icon, 2);
        sViewsWithIds.put(ViewIds.progress_icon_image, 3);
        sViewsWithIds.put(ViewIds.progress_footer_layout, 4);
        sViewsWithIds.put(ViewIds.progress_subtitle_text, 5);
        sViewsWithIds.put(ViewIds.progress_share_icon, 6);
        sViewsWithIds.put(ViewIds.progress_message_text, 7);
        sViewsWithIds.put(ViewIds.progress_content_layout, 8);
        sViewsWithIds.put(ViewIds.progress_status_icon, 9);
        sViewsWithIds.put(ViewIds.progress_footer_text, 10);
        sViewsWithIds.put(ViewIds.progress_separator, 11);
        sViewsWithIds.put(ViewIds.progress_header_layout, 12);
        sViewsWithIds.put(ViewIds.progress_logo_image, 13);
        sViewsWithIds.put(ViewIds.progress_title_text, 14);
        sViewsWithIds.put(ViewIds.progress_divider, 15);
        sViewsWithIds.put(ViewIds.progress_close_icon, 16);
    }

    /**
     * Listener for the action button; it is built in the constructor before invalidateAll so that
     * it exists when executeBindings first runs.
     */
    private final View.OnClickListener mCallback1;
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Bitmask of pending work: bit 0x1 marks a new ViewModel and bit 0x2 a full invalidation. The
     * starting value -1 sets every bit, but the constructor's invalidateAll replaces it with 2.
     */
    private long mDirtyFlags = -1L;

    public BottomSheetProgressBindingImpl(@Nullable DataBindingComponent bindingComponent, 
                                          @NonNull View root) {
        // 17 is the slot count, one more than the highest index, 16, used in the map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    /**
     * Any non-zero bit means executeBindings still has work to do; the lock makes writes from
     * setViewModel visible to this read.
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

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, so bit 0x1 is dropped; bit 0x2 alone still reattaches the
            // listener, which is the only work executeBindings does.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, because the constructor passes a local field count of
        // 0, so no change is ever reported.
        return false;
    }

    /**
     * Only BR.bindingId is accepted; any other id returns false, telling the caller the variable
     * does not belong to this layout. A value that is not a BottomSheetProgressViewModel fails in
     * the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean handled = false;
        if (BR.bindingId == variableId) {
            setViewModel((BottomSheetProgressViewModel) variable);
            handled = true;
        }
        return handled;
    }

    public void setViewModel(@Nullable BottomSheetProgressViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // ORed in so that a pending 0x2 from invalidateAll survives and the listener is still
            // attached on the next pass.
            mDirtyFlags |= 1;
        }
        // Observers of this binding hear about the new variable before the rebind is scheduled.
        notifyPropertyChanged(BR.bindingId);
        // The rebind then sees flags 1, or 3 if invalidateAll is also pending; with 1 alone, bit
        // 0x2 is clear and the listener is left as it is.
        super.requestRebind();
    }

    @Override
    public final void handleClick(int source, View callbackArg_0) {
        // Read once into a local so that the null check and the call act on the same object.
        BottomSheetProgressViewModel viewModel = this.viewModel;
        boolean canClick = viewModel != null;
        // With no ViewModel set, the click is ignored.
        if (canClick) {
            viewModel.requestFinish();
        }
    }

    private BottomSheetProgressBindingImpl(DataBindingComponent bindingComponent, 
                                           View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[16]
                , (AppCompatImageView) bindings[3]
                , (AppCompatImageView) bindings[2]
                , (AppCompatButton) bindings[1]
                , (ImageView) bindings[13]
                , (RelativeLayout) bindings[12]
                , (View) bindings[15]
                , (TextView) bindings[14]
                , (AppCompatImageView) bindings[6]
                , (RelativeLayout) bindings[4]
                , (AppCompatTextView) bindings[7]
                , (AppCompatTextView) bindings[5]
                , (RelativeLayout) bindings[8]
                , (View) bindings[11]
                , (TextView) bindings[10]
                , (ImageView) bindings[9]
        );
        // The action button and root were found by their binding tags, so the tags are cleared
        // once mapping is done.
        this.actionButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the root view back to this binding so the binding can be looked up from the view.
        setRootTag(root);
        // listeners
        mCallback1 = new ClickCallback(this, 1);
        // Replaces the initial -1 with 2 and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing happen under one lock, so a bit set by setViewModel at the same
        // time lands either in this pass or in the next one and is never lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after construction the flags are 2, so mCallback1 is attached; a later
        // setViewModel alone leaves 1, and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            this.actionButton.setOnClickListener(mCallback1);
        }
    }
}
