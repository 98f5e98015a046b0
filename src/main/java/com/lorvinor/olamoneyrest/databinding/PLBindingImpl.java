/*
 * Concrete binding for the PL layout. The constructor maps twelve view slots and creates one click
 * callback. It then calls invalidateAll, whose binding pass puts that callback on submitButton. A
 * tap calls requestConsent on the view model when one is set. mDirtyFlags is guarded by
 * synchronized(this): setViewModel and invalidateAll raise bits and request a rebind, and
 * executeBindings takes and clears them. No view reflects view model data, so executeBindings only
 * installs the listener.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.BR;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.generated.callback.ClickCallback;

public class PLBindingImpl extends PLBinding implements ClickCallback.ClickHandler {

  /**
   * No included layouts, so mapBindings gets null for them.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view ids to slots 2 to 11. Slots 0 (root) and 1 (submit button) are not listed; the
   * constructor clears the tags of those two views.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(ViewIds.plIconImage, 2);
    sViewsWithIds.put(ViewIds.plFooterLayout, 3);
    sViewsWithIds.put(ViewIds.plLabelText, 4);
    sViewsWithIds.put(ViewIds.plStatusText, 5);
    sViewsWithIds.put(ViewIds.plCloseIcon, 6);
    sViewsWithIds.put(ViewIds.plAmountText, 7);
    sViewsWithIds.put(ViewIds.plItemsList, 8);
    sViewsWithIds.put(ViewIds.plTitleText, 9);
    sViewsWithIds.put(ViewIds.plHeaderLayout, 10);
    sViewsWithIds.put(ViewIds.plSubtitleText, 11);
  }

  /**
   * The only callback, with source id 1, set on submitButton.
   */
  @Nullable
  private final android.view.View.OnClickListener mCallback;

  // bit 0x1: view model changed, bit 0x2: full rebind
  private long mDirtyFlags = -1L;
  /**
   * Twelve slots: root at 0, submit button at 1, and the ten table entries.
   */
  public PLBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  /**
   * Casts follow the superclass parameter order. For example, headerLayout is bindings[10] because
   * plHeaderLayout maps to 10. The root at slot 0 becomes the public rootLayout.
   */
  private PLBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
        , (com.lorvinor.olamoneyrest.core.widgets.ProgressButton) bindings[1]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (android.widget.TextView) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[11]
        );
    this.submitButton.setTag(null);
    this.rootLayout.setTag(null);
    // Tags the root view with this binding so it can be found from the view.
    setRootTag(root);
    // listeners
    mCallback = new com.lorvinor.olamoneyrest.generated.callback.ClickCallback(this, 1);
    // The callback exists first, so the pass never installs a null listener.
    invalidateAll();
  }

  /**
   * Replaces the flags with 2, dropping 0x1, which no pass reads.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  /**
   * True until executeBindings clears the flags.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only BR.bindingId is handled; any other id returns false. A value of another type fails the
   * cast.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.bindingId == variableId) {
      setViewModel((com.lorvinor.olamoneyrest.presentation.PLViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Raises bit 0x1, which executeBindings ignores, so no view changes; handleClick picks up the
   * new model when a click happens.
   */
  public void setViewModel(@Nullable com.lorvinor.olamoneyrest.presentation.PLViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.bindingId);
    super.requestRebind();
  }

  /**
   * No observed fields, so there is nothing to react to.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Flags are taken and cleared under the lock, so bits raised during the pass survive to the next
   * one. The listener is set only when bit 0x2 was present, that is after invalidateAll.
   */
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x2L) != 0) {
      this.submitButton.setOnClickListener(mCallback);
    }
  }

  /**
   * sourceId is not checked, so any callback of this binding triggers requestConsent; only one
   * callback exists. The single read of the field keeps the null check and the call on the same
   * model.
   */
  @Override
  public final void handleClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
        // viewModel
        com.lorvinor.olamoneyrest.presentation.PLViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.requestConsent();
        }
  }
}
