/*
 * Binds the email verification layout to BaseEmailVerificationBinding by mapping each child id to
 * a fixed slot and casting the slots into the base fields. Nothing is bound to data. invalidateAll
 * marks work as pending, and requestRebind schedules executeBindings. That pass only clears the
 * flag, after which hasPendingBindings returns false.
 */
package com.lorvinor.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.customer.R;

public class EmailVerificationBinding extends BaseEmailVerificationBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  @Nullable
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.toolbar, 1);
    viewsWithIds.put(R.id.header, 2);
    viewsWithIds.put(R.id.email_verification_image, 3);
    viewsWithIds.put(R.id.email_info, 4);
    viewsWithIds.put(R.id.text1, 5);
    viewsWithIds.put(R.id.text2, 6);
    viewsWithIds.put(R.id.footer_layout, 7);
    viewsWithIds.put(R.id.footer, 8);
  }

  @NonNull
  private final ConstraintLayout mboundView0;

  public EmailVerificationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includes, viewsWithIds));
  }
  /**
   * Slot indexes must match the static map. For example, emailInfo comes from slot 4 because
   * R.id.email_info was put at 4. Changing one without the other passes the wrong view or fails a
   * cast.
   */
  private EmailVerificationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    // Slot 0 is the layout root; its plain tag is cleared, and setRootTag then stores this binding
    // on the root.
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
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

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  /**
   * Field initializers run after the super call, so this all-ones value is set first. The
   * constructor's call to invalidateAll then replaces it with 0x1.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
