/*
 * Fills AboutBinding's views and wires them to an AboutLinks handler and an AboutViewData model.
 * The public constructor has ViewDataBinding.mapBindings collect views into a 13-slot array, and
 * the private one hands those slots to AboutBinding. Setters mark bits in dirtyFlags and request a
 * rebind; executeBindings clears the bits and applies only what they select. Clicks reach
 * onIndexedClick through three IndexedClickListener instances that dispatch on their index.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorvinor.customer.R;
import com.lorvinor.customer.generated.callback.IndexedClickListener;

import yoda.about.AboutLinks;
import yoda.about.AboutViewData;

public class TermsBinding extends AboutBinding implements IndexedClickListener.IndexedClickCallback {

    // region Members
    private static final IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * Bit 1 marks a handler change, bit 2 a view model change, bit 4 a full rebind; -1 sets every
     * bit, and the constructor's invalidateAll narrows it to 4.
     */
    private long dirtyFlags = -1;
    private final View.OnClickListener tncClickListener;
    @NonNull
    private final ConstraintLayout rootLayout;
    private final View.OnClickListener iconClickListener;
    private final View.OnClickListener secondRowClickListener;

    static {
        // Views with these ids land at the given slots of the mapBindings array; slots 0 to 4 hold
        // the root and the tagged views.
        viewIdMap.put(R.id.text1, 5);
        viewIdMap.put(R.id.guideline, 6);
        viewIdMap.put(R.id.divider, 7);
        viewIdMap.put(R.id.header, 8);
        viewIdMap.put(R.id.sub_header, 9);
        viewIdMap.put(R.id.tnc, 10);
        viewIdMap.put(R.id.tosDivider, 11);
        viewIdMap.put(R.id.privacyPolicy, 12);
    }
    // endregion

    public TermsBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includedLayouts, viewIdMap));
    }

    private TermsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (AppCompatImageView) bindings[1], (View) bindings[7], (Guideline) bindings[6],
                (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[12],
                (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[5],
                (AppCompatTextView) bindings[10], (View) bindings[11],
                (AppCompatTextView) bindings[2], (View) bindings[4], (View) bindings[3]);

        this.icon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.actionButton.setTag(null);
        this.firstRow.setTag(null);
        this.secondRow.setTag(null);
        setRootTag(root);
        // Index 3 goes on firstRow and opens the privacy policy, index 2 on secondRow opens terms
        // of service, index 1 on icon calls navigateToSelf.
        this.tncClickListener = new IndexedClickListener(this, 3);
        this.iconClickListener = new IndexedClickListener(this, 1);
        this.secondRowClickListener = new IndexedClickListener(this, 2);
        // Sets the full-rebind bit so the first executeBindings installs the click listeners and
        // the version text.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void onIndexedClick(int position, View view) {
        // mHandler is read at click time, so a later handler works without a rebind; with none the
        // click is ignored.
        switch (position) {
            case 3:
                AboutLinks handler = this.mHandler;
                boolean handlerNotNull = handler != null;
                if (handlerNotNull) {
                    handler.openPrivacyPolicy();
                }
                break;
            case 2:
                handler = this.mHandler;
                handlerNotNull = handler != null;
                if (handlerNotNull) {
                    handler.openTermsOfService();
                }
                break;
            case 1:
                handler = this.mHandler;
                handlerNotNull = handler != null;
                if (handlerNotNull) {
                    handler.navigateToSelf();
                }
                break;
        }
    }

    @Override
    public void setViewModel(AboutViewData viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setHandler(AboutLinks handler) {
        this.mHandler = handler;
        synchronized (this) {
            // Bit 1 is never tested by executeBindings, so a handler change rebinds nothing.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so changes arriving during binding set fresh bits
            // for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        AboutViewData viewModel = this.mViewModel;
        String viewModelVersion;
        // Mask 6 covers the model and full-rebind bits: after setViewModel alone flags are 2, so 2
        // & 6 is 2 and the version is read, while 2 & 4 is 0 and the listeners stay as they are.
        if ((dirtyFlags & 6) == 0) {
            viewModelVersion = null;
        } else if (viewModel == null) {
            viewModelVersion =null;
        } else {
            viewModelVersion = viewModel.getVersion();
        }
        if ((dirtyFlags & 4) != 0) {
            // initialize click listeners
            this.icon.setOnClickListener(iconClickListener);
            this.firstRow.setOnClickListener(tncClickListener);
            this.secondRow.setOnClickListener(secondRowClickListener);
        }
        if ((dirtyFlags & 6) != 0) {
            TextViewBindingAdapter.setText(this.actionButton, viewModelVersion);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableValueSet = true;
        // These are the ids the setters pass to notifyPropertyChanged; any other id returns false
        // and stores nothing.
        if (17 == variableId) {
            setHandler((AboutLinks) variable);
        } else if (1 == variableId) {
            setViewModel((AboutViewData) variable);
        } else {
            variableValueSet = false;
        }
        return variableValueSet;
    }
}
