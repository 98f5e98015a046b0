/*
 * Declares an abstract data-binding class that extends ViewDataBinding. It holds final references
 * to the layout's views, including an included binding of type ReferralBinding3, and two
 * variables: a ReferralViewModel and a DebounceClickListener. The constructor forwards the binding
 * component, root and local field count to ViewDataBinding, then stores each view. Both setters
 * are abstract, so a concrete subclass decides how each variable is stored and applied to the
 * views.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;

import yoda.rearch.CustomScrollView;
import yoda.ui.referral.ReferralViewModel;
import quanolor.clicklistener.DebounceClickListener;

public abstract class ReferralBinding4 extends ViewDataBinding {
  /**
   * Visible to subclasses; this class never assigns it, so it starts as null, and the abstract
   * setViewModel below is the public way to supply a model.
   */
  protected ReferralViewModel mViewModel;

  /**
   * Like mViewModel, this starts as null and is never assigned in this class; setClickListener is
   * the public way to supply a listener.
   */
  protected DebounceClickListener mClickListener;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final AppCompatImageView rightQuoteImg;

  @NonNull
  public final RelativeLayout lifetimeValueLayout;

  @NonNull
  public final AppCompatTextView etaText;

  @NonNull
  public final EpoxyRecyclerView paymentMethodRV;

  @NonNull
  public final AppCompatTextView fareText;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final View topViewDivider;

  @NonNull
  public final AppCompatTextView footerText;

  @NonNull
  public final AppCompatTextView infoText;

  @NonNull
  public final AppCompatTextView priceText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView totalRefText;

  @NonNull
  public final ProgressBar totalProgress;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CustomScrollView topScrollView;

  @NonNull
  public final ReferralBinding3 includedLayout;

  @NonNull
  public final Guideline leftQuoteGd;

  @NonNull
  public final Guideline rightQuoteGd;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final AppCompatTextView titleText;

  protected ReferralBinding4(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView actionText, AppCompatImageView leftIcon, AppCompatImageView rightQuoteImg,
      RelativeLayout lifetimeValueLayout, AppCompatTextView etaText,
      EpoxyRecyclerView paymentMethodRV, AppCompatTextView fareText, ConstraintLayout headerLayout,
      View topViewDivider, AppCompatTextView footerText, AppCompatTextView infoText,
      AppCompatTextView priceText, AppCompatTextView subtitleText, AppCompatTextView totalRefText,
      ProgressBar totalProgress, CardView cardView, CustomScrollView topScrollView,
      ReferralBinding3 includedLayout, Guideline leftQuoteGd, Guideline rightQuoteGd,
      View bottomDivider, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionText = actionText;
    this.leftIcon = leftIcon;
    this.rightQuoteImg = rightQuoteImg;
    this.lifetimeValueLayout = lifetimeValueLayout;
    this.etaText = etaText;
    this.paymentMethodRV = paymentMethodRV;
    this.fareText = fareText;
    this.headerLayout = headerLayout;
    this.topViewDivider = topViewDivider;
    this.footerText = footerText;
    this.infoText = infoText;
    this.priceText = priceText;
    this.subtitleText = subtitleText;
    this.totalRefText = totalRefText;
    this.totalProgress = totalProgress;
    this.cardView = cardView;
    this.topScrollView = topScrollView;
    this.includedLayout = includedLayout;
    this.leftQuoteGd = leftQuoteGd;
    this.rightQuoteGd = rightQuoteGd;
    this.bottomDivider = bottomDivider;
    this.titleText = titleText;
  }

  /**
   * Abstract: each concrete subclass defines what setting the model does to the bound views.
   */
  public abstract void setViewModel(ReferralViewModel viewModel);

  public abstract void setClickListener(DebounceClickListener clickListener);
}
