/*
 * Builds the pl_fragment binding by locating its views, casting them into the base class fields,
 * and keeping a dirty flag that drives rebinding. Construction reads views from the slots set by
 * sViewsWithIds, keeps the root privately, tags it, then calls invalidateAll to schedule a rebind.
 * executeBindings only clears the flag, because no view expressions are bound. setVariable and
 * setViewModel only store the model, so changing it never updates any view.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;

public class PLFragmentBindingImpl extends PLFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Twenty-nine ids map to slots 1 to 29 of the array that mapBindings fills, with slot 0 taken
     * by the root; that is why 30 is passed as the size. The slot order differs from the field
     * order, so each constructor argument has to read the slot listed here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(ViewIds.pl_view1, 1);
        sViewsWithIds.put(ViewIds.pl_scroll_view, 2);
        sViewsWithIds.put(ViewIds.pl_constraint_layout6, 3);
        sViewsWithIds.put(ViewIds.pl_image_view3, 4);
        sViewsWithIds.put(ViewIds.pl_text_view4, 5);
        sViewsWithIds.put(ViewIds.pl_text_view6, 6);
        sViewsWithIds.put(ViewIds.pl_recycler_view2, 7);
        sViewsWithIds.put(ViewIds.pl_view2, 8);
        sViewsWithIds.put(ViewIds.pl_constraint_layout4, 9);
        sViewsWithIds.put(ViewIds.pl_text_view5, 10);
        sViewsWithIds.put(ViewIds.pl_recycler_view3, 11);
        sViewsWithIds.put(ViewIds.pl_constraint_layout3, 12);
        sViewsWithIds.put(ViewIds.pl_text_view2, 13);
        sViewsWithIds.put(ViewIds.pl_recycler_view1, 14);
        sViewsWithIds.put(ViewIds.pl_view4, 15);
        sViewsWithIds.put(ViewIds.pl_constraint_layout5, 16);
        sViewsWithIds.put(ViewIds.pl_check_box, 17);
        sViewsWithIds.put(ViewIds.pl_text_view8, 18);
        sViewsWithIds.put(ViewIds.pl_image_view1, 19);
        sViewsWithIds.put(ViewIds.pl_text_view9, 20);
        sViewsWithIds.put(ViewIds.pl_text_view7, 21);
        sViewsWithIds.put(ViewIds.pl_view3, 22);
        sViewsWithIds.put(ViewIds.pl_constraint_layout1, 23);
        sViewsWithIds.put(ViewIds.pl_text_view1, 24);
        sViewsWithIds.put(ViewIds.pl_image_view2, 25);
        sViewsWithIds.put(ViewIds.pl_constraint_layout2, 26);
        sViewsWithIds.put(ViewIds.pl_text_view3, 27);
        sViewsWithIds.put(ViewIds.pl_progress_button, 28);
        sViewsWithIds.put(ViewIds.pl_image_button, 29);
    }

    /**
     * The root layout comes from slot 0 and is kept here because the base class has no field for
     * it; it is used only to clear its tag during construction.
     */
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Non-zero means bindings are pending. It starts as all ones, invalidateAll sets it to 0x2 in
     * the constructor, and executeBindings sets it to 0. Every read and write happens under this
     * object's lock.
     */
    private long mDirtyFlags = -1L;

    public PLFragmentBindingImpl(DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 30, sIncludes, sViewsWithIds));
    }

    private PLFragmentBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // For example, pl_check_box is put at slot 17, so objects[17] is cast to CheckBox and
        // becomes checkBox; pl_image_button at slot 29 becomes imageButton. A view of the wrong
        // type in any slot throws ClassCastException.
        super(component, view, 0, (ProgressButton) objects[28], (CheckBox) objects[17], (ConstraintLayout) objects[23], (ConstraintLayout) objects[26], (ConstraintLayout) objects[12], (ConstraintLayout) objects[9], (ConstraintLayout) objects[16], (ImageView) objects[19], (ImageButton) objects[29], (ImageView) objects[25], (ImageView) objects[4], (ConstraintLayout) objects[3], (RecyclerView) objects[14], (RecyclerView) objects[7], (RecyclerView) objects[11], (ScrollView) objects[2], (View) objects[1], (TextView) objects[24], (TextView) objects[13], (TextView) objects[27], (TextView) objects[5], (TextView) objects[10], (TextView) objects[6], (TextView) objects[21], (TextView) objects[18], (TextView) objects[20], (View) objects[8], (View) objects[22], (View) objects[15]);
        this.rootLayout = (ConstraintLayout) objects[0];
        this.rootLayout.setTag(null);
        // Clearing the root's tag before setRootTag attaches this binding to the root view, so the
        // binding can be found from that view later.
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Only stores the model; it neither marks mDirtyFlags nor requests a rebind, so the views do
     * not change as a result.
     */
    public void setViewModel(PLViewModel _viewModel) {
        this.viewModel = _viewModel;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because 0 is passed as the local field count and so no observable fields
        // are watched.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.bindingId == variableId) {
            setViewModel((PLViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
