/*
 * Binds one RefereeDetails to a referral row. The code text shows an initial taken from the name,
 * the name and message texts come from the referral, and the icon and message colour depend on
 * whether the status is completed. setReferral sets a dirty bit and requestRebind schedules
 * executeBindings. That pass clears the flags and pushes the derived values into the views.
 */
package com.lorvinor.customer.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lorvinor.customer.R;

import yoda.ui.referral.ReferralUtils;
import yoda.ui.referral.model.RefereeDetails;
import yoda.utils.DataBindingAdapter;

public class ReferralStatusBinding extends ReferralBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * There is no id map, so mapBindings fills the five slots from the layout's binding tags. Slot 0
   * is the root, then codeText is 1, statusIcon is 2, nameText is 3 and messageText is 4, matching
   * the casts below.
   */
  @Nullable
  private static final SparseIntArray viewsWithIds = null;

  @NonNull
  private final ConstraintLayout mboundView0;

  public ReferralStatusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
  }
  private ReferralStatusBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clearing the plain tags used for mapping leaves them free; the binding itself is stored on
    // the root by setRootTag.
    this.mboundView0.setTag(null);
    this.codeText.setTag(null);
    this.nameText.setTag(null);
    this.statusIcon.setTag(null);
    this.messageText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 26 is the same id that setReferral passes to notifyPropertyChanged. A value of the wrong
    // type fails the cast with ClassCastException, and any other id returns false without storing
    // anything.
    if (26 == variableId) {
      setReferral((yoda.ui.referral.model.RefereeDetails) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setReferral(@Nullable yoda.ui.referral.model.RefereeDetails Referral) {
    this.mReferral = Referral;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Flags are copied and cleared under the lock. A setReferral that arrives during this pass
    // therefore sets a fresh bit and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String referralDisplayText = null;
    java.lang.String referralName = null;
    java.lang.String referralInitial = null;
    int colorFromResourceMessageText = 0;
    Drawable statusIconDrawable = null;
    RefereeDetails referral = mReferral;

    // Mask 0x3 matches either bit, so a new referral (0x1) or invalidateAll (0x2) recomputes every
    // text. A null referral leaves the name, display text and status null, and they are still
    // passed to ReferralUtils.
    if ((dirtyFlags & 0x3L) != 0) {
        java.lang.String referralStatus = null;
        if (referral != null) {
            referralDisplayText = referral.getDisplayText();
            referralName = referral.getName();
            referralStatus = referral.getStatus();
        }
      referralInitial = ReferralUtils.initialAt(referralName, 0);
      boolean referralIsCompletedReferralStatus = ReferralUtils.isCompleted(referralStatus);
      if((dirtyFlags & 0x3L) != 0) {
        if(referralIsCompletedReferralStatus) {
                dirtyFlags |= 0x8L;
                dirtyFlags |= 0x20L;
        }
        else {
                dirtyFlags |= 0x4L;
                dirtyFlags |= 0x10L;
        }
      }
        // For example, a completed status picks R.color.dk_green and R.drawable.ic_success_invite,
        // while any other result picks the other colour and drawable.
        colorFromResourceMessageText = getColorFromResource(messageText,
            referralIsCompletedReferralStatus ? R.color.dk_green : R.color.ola_fifty_five_black);
        statusIconDrawable = AppCompatResources.getDrawable(statusIcon.getContext(),
            referralIsCompletedReferralStatus ? R.drawable.ic_success_invite : R.drawable.ic_pendig_invite);
    }
    // The tint does not depend on the referral, so it is applied only on a full rebind.
    // setBackgroundTintList needs API 21, hence the SDK check.
    if ((dirtyFlags & 0x2L) != 0 && getBuildSdkInt() >= 21) {
        codeText.setBackgroundTintList(Converters.convertColorToColorStateList(ReferralUtils.getInitialTintColor()));
    }
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.codeText, referralInitial);
        TextViewBindingAdapter.setText(this.nameText, referralName);
        DataBindingAdapter.bindImageDrawable(this.statusIcon, statusIconDrawable);
        TextViewBindingAdapter.setText(this.messageText, referralDisplayText);
        this.messageText.setTextColor(colorFromResourceMessageText);
    }
  }
  // bit 0: referral changed, bit 1: full rebind requested by invalidateAll
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
