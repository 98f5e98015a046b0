/*
 * Binds the two id-registered views of a layout, an EditText and a Button, plus its
 * ConstraintLayout root, and keeps a dirty flag that drives rebind scheduling. The public
 * constructor has mapBindings walk the root view and fill a three-slot array. The private
 * constructor casts the slots, hands the Button and EditText to ButtonEditTextBinding, tags the
 * root and requests a first binding pass. No variables or observable fields are bound, so
 * executeBindings only clears the flag.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ButtonEditTextBindingImpl extends ButtonEditTextBinding {

    /**
     * Null because the layout binds no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root view, so
     * the ids take slots 1 and 2.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * -1 sets every bit, so a new binding reports pending bindings until executeBindings first
     * runs.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.buttonEditTextInput, 1);
        sViewsWithIds.put(com.lorvinor.olamoneyrest.ViewIds.buttonEditTextButton, 2);
    }

    public ButtonEditTextBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 3 is one slot for the root plus one for each of the two mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears the flag under this object's lock; hasPendingBindings reads it under the same
            // lock.
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) return true;

            else return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // Called outside the synchronized block. It schedules executeBindings rather than running
        // it at once.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int bindingid, Object emoji, int localFieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Reports every variable as accepted, whatever its id, and stores nothing.
        return true;
    }

    private ButtonEditTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Per sViewsWithIds, slot 2 holds the Button and slot 1 the EditText; the superclass
        // receives them Button first.
        super(bindingComponent, root, 0, (Button) bindings[2], (EditText) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root, then setRootTag stores this
        // binding on root so it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
