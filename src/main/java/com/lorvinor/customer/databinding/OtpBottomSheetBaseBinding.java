/*
 * Declares the nine views of the OTP bottom sheet as final public fields on a data-binding base. A
 * concrete subclass resolves the views and passes them in through the protected constructor. The
 * base itself declares no binding variables.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract, so instances come only from a generated subclass. The fields are fixed for the life of
 * the binding once the constructor runs.
 */
public abstract class OtpBottomSheetBaseBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView bottomSheetRv;

  @NonNull
  public final NestedScrollView bottomSheetScroll;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CoordinatorLayout coordinateLayout;

  @NonNull
  public final AppCompatImageView navigationIcon;

  @NonNull
  public final ConstraintLayout otpContainer;

  @NonNull
  public final AppCompatImageView shareIcon;

  @NonNull
  public final AppCompatTextView tvOtp;

  @NonNull
  public final AppCompatTextView tvOtpText;

  /**
   * The first three arguments go straight to ViewDataBinding. _localFieldCount is the number of
   * observable fields the subclass tracks. The rest fill the view fields in the order given.
   */
  protected OtpBottomSheetBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView bottomSheetRv, NestedScrollView bottomSheetScroll,
      ConstraintLayout constraintLayout, CoordinatorLayout coordinateLayout,
      AppCompatImageView navigationIcon, ConstraintLayout otpContainer,
      AppCompatImageView shareIcon, AppCompatTextView tvOtp, AppCompatTextView tvOtpText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomSheetRv = bottomSheetRv;
    this.bottomSheetScroll = bottomSheetScroll;
    this.constraintLayout = constraintLayout;
    this.coordinateLayout = coordinateLayout;
    this.navigationIcon = navigationIcon;
    this.otpContainer = otpContainer;
    this.shareIcon = shareIcon;
    this.tvOtp = tvOtp;
    this.tvOtpText = tvOtpText;
  }
}
