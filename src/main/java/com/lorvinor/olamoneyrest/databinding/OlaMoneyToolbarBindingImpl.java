/*
 * Concrete binding for the toolbar layout. The constructor locates a RelativeLayout root and nine
 * child views by id, passes the children to the base class in its parameter order, and schedules
 * one binding pass. No view is updated from the model: setViewModel only stores it, and the
 * binding pass just clears the dirty bits.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;

public class OlaMoneyToolbarBindingImpl extends OlaMoneyToolbarBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot, 1 to 9, in the array filled by mapBindings; slot 0 is the
     * root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.toolbarActions, 1);
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.toolbarIcon, 3);
        sViewsWithIds.put(ViewIds.toolbarFooter, 4);
        sViewsWithIds.put(ViewIds.toolbarTopDivider, 5);
        sViewsWithIds.put(ViewIds.toolbarSubtitle, 6);
        sViewsWithIds.put(ViewIds.toolbarBottomDivider, 7);
        sViewsWithIds.put(ViewIds.toolbarActionText, 8);
        sViewsWithIds.put(ViewIds.toolbarTitle, 9);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;

    public OlaMoneyToolbarBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, one for the root and one for each of the nine children.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private OlaMoneyToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot indexes follow the id map, not the parameter order. For example, the title
        // comes from slot 9 and the footer text from slot 4.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full rebind; nothing else sets a bit after construction.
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
        // Accepts only the shared binding variable id; other ids return false and leave the model
        // as it was.
        if (BR.bindingId == variableId) {
            setViewModel((com.lorvinor.olamoneyrest.models.OLAMoneyVM) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Declared here rather than in the base class, so callers need this concrete type to call it
     * directly. It requests no rebind.
     */
    public void setViewModel(com.lorvinor.olamoneyrest.models.OLAMoneyVM ViewModel) {
        this.viewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags is the whole pass, so hasPendingBindings turns false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
