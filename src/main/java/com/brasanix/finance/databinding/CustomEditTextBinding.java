/*
 * Multi-root binding for the custom_edit_text layout. mapBindings scans every root into three
 * slots: slot 0 is the TextInputLayout, slot 1 is the hint TextView and slot 2 is the edit text,
 * found by editTextId. roots[0] serves as the binding's root view. Like the activity binding, it
 * has no variables and only clears one dirty bit.
 */
package com.brasanix.finance.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

public class CustomEditTextBinding extends CustomEditTextBaseBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Only the edit text is located by id, into slot 2; mapBindings fills the other two slots from
    // the views' own tags.
    sViewsWithIds.put(com.brasanix.finance.ViewIds.editTextId, 2);
  }

  private long dirtyFlags = -1L;

  public CustomEditTextBinding(DataBindingComponent bindingComponent, @NonNull View[] roots) {
    // The 3 is the bindings array size, one slot per mapped view.
    this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 3, sIncludes, sViewsWithIds));
  }
  private CustomEditTextBinding(DataBindingComponent bindingComponent, View[] roots,
      Object[] bindings) {
    // roots[0] must exist; DataBinderMapperImpl returns null for an empty array before this
    // constructor can run.
    super(bindingComponent, roots[0], 0
      , (AppCompatEditText) bindings[2]
      , (TextInputLayout) bindings[0]
      , (TextView) bindings[1]
      );
    // Only the two views mapped by tag have their tags cleared; the edit text, mapped by id, keeps
    // its tag.
    this.inputLayout.setTag(null);
    this.hintText.setTag(null);
    // Tags every root in the array with this binding, not just roots[0].
    setRootTag(roots);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is written to the views; clearing the flag only makes hasPendingBindings return
      // false.
      this.dirtyFlags = 0;
    }
  }
}
