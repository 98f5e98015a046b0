/*
 * Declares the data binding holder for the referral invites screen: nine stored references, one of
 * them a ReferralBinding3, plus three bindable variables. The views are set once by the protected
 * constructor. The variables are exposed only through abstract setters, so how they are stored and
 * applied is left to the concrete subclass.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import yoda.ui.referral.ReferralViewModel;
import yoda.ui.referral.model.MyInvites;
import quanolor.clicklistener.DebounceClickListener;

public abstract class ReferralInvitesBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imgLeading;

  @NonNull
  public final RecyclerView referralList;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final AppCompatImageView imgTrailing;

  @NonNull
  public final ReferralBinding3 includedBinding;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final AppCompatTextView shareText;

  /**
   * These three fields start as null, and nothing in this class assigns them.
   */
  protected MyInvites referralInfo;

  protected ReferralViewModel viewModel;

  protected DebounceClickListener clickListener;

  /**
   * Each argument is stored as given, in the same order as the field declarations.
   */
  protected ReferralInvitesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imgLeading, RecyclerView referralList, AppCompatTextView titleText,
      AppCompatTextView subtitleText, ConstraintLayout containerLayout,
      AppCompatImageView imgTrailing, ReferralBinding3 includedBinding,
      AppCompatTextView actionText, AppCompatTextView shareText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgLeading = imgLeading;
    this.referralList = referralList;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.containerLayout = containerLayout;
    this.imgTrailing = imgTrailing;
    this.includedBinding = includedBinding;
    this.actionText = actionText;
    this.shareText = shareText;
  }

  /**
   * Abstract, so the concrete binding decides how a new value is kept and applied to the views.
   */
  public abstract void setReferralInfo(MyInvites referralInfo);

  public abstract void setViewModel(ReferralViewModel viewModel);

  public abstract void setClickListener(DebounceClickListener clickListener);
}
