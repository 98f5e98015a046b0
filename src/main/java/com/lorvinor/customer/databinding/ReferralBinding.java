/*
 * Abstract binding for a referral row that exposes four views and the current RefereeDetails.
 * ReferralStatusBinding fills the views from that value.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import yoda.ui.referral.model.RefereeDetails;

public abstract class ReferralBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView codeText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatImageView statusIcon;

  @NonNull
  public final AppCompatTextView messageText;

  /**
   * Written by setReferral in the subclass and read during the next executeBindings pass, so a
   * change appears only after a rebind runs.
   */
  protected RefereeDetails mReferral;

  /**
   * Each view arrives already resolved from the layout and is stored unchanged.
   */
  protected ReferralBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView codeText, AppCompatTextView nameText, AppCompatImageView statusIcon,
      AppCompatTextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.codeText = codeText;
    this.nameText = nameText;
    this.statusIcon = statusIcon;
    this.messageText = messageText;
  }

  public abstract void setReferral(@Nullable RefereeDetails referral);
}
