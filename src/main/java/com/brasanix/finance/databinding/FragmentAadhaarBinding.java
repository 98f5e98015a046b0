/*
 * Abstract binding for the fragment_aadhaar layout. It keeps 25 final view references, set once by
 * the constructor, and a view-model field that a subclass's setViewModel fills. inflate goes
 * through DataBindingUtil, which asks the registered mapper, DataBinderMapperImpl, to build the
 * concrete binding for fragmentAadhaarId. The result is then cast to this type.
 */
package com.brasanix.finance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brasanix.ola_finance.views.aadhar.AadhaarViewModel;
import com.brasanix.ola_finance.views.custom_views.CustomEditTextView;
import com.brasanix.ola_finance.views.custom_views.PinEditView;

public abstract class FragmentAadhaarBinding extends ViewDataBinding {
  @NonNull
  public final CustomEditTextView firstEditText;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final LottieAnimationView successAnimation;

  @NonNull
  public final AppCompatButton submitButton;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final FloatingActionButton fabButton;

  @NonNull
  public final CustomEditTextView secondEditText;

  @NonNull
  public final LottieAnimationView progressAnimation;

  @NonNull
  public final PinEditView pinView;

  @NonNull
  public final LinearLayout pinContainer;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final FrameLayout frameOne;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final CustomEditTextView thirdEditText;

  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final TextView footerText;

  /**
   * Stays null until a subclass's setViewModel writes it; getViewModel just returns whatever is
   * stored here.
   */
  protected AadhaarViewModel viewModel;

  /**
   * Arguments are assigned positionally, and several share a type: three CustomEditTextView, three
   * LottieAnimationView, four ImageView and five TextView. Swapping two of the same type still
   * compiles but wires the wrong view, so the order must match what the subclass passes.
   */
  protected FragmentAadhaarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomEditTextView firstEditText, LottieAnimationView loadingAnimation,
      LottieAnimationView successAnimation, AppCompatButton submitButton,
      RelativeLayout contentLayout, FloatingActionButton fabButton, CustomEditTextView secondEditText,
      LottieAnimationView progressAnimation, PinEditView pinView, LinearLayout pinContainer,
      AppCompatImageView backButton, ImageView iconOne, ImageView iconTwo, ImageView iconThree,
      ImageView iconFour, LinearLayout buttonContainer, FrameLayout frameOne,
      ConstraintLayout headerLayout, CustomEditTextView thirdEditText, FrameLayout frameTwo,
      TextView titleText, TextView subtitleText, TextView errorText, TextView hintTextView,
      TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstEditText = firstEditText;
    this.loadingAnimation = loadingAnimation;
    this.successAnimation = successAnimation;
    this.submitButton = submitButton;
    this.contentLayout = contentLayout;
    this.fabButton = fabButton;
    this.secondEditText = secondEditText;
    this.progressAnimation = progressAnimation;
    this.pinView = pinView;
    this.pinContainer = pinContainer;
    this.backButton = backButton;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.buttonContainer = buttonContainer;
    this.frameOne = frameOne;
    this.headerLayout = headerLayout;
    this.thirdEditText = thirdEditText;
    this.frameTwo = frameTwo;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.errorText = errorText;
    this.hintTextView = hintTextView;
    this.footerText = footerText;
  }

  /**
   * An implementation must store its argument in viewModel, or getViewModel keeps returning the
   * old value.
   */
  public abstract void setViewModel(AadhaarViewModel viewModel);

  public AadhaarViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static FragmentAadhaarBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent that DataBindingUtil holds, which may be null if none
    // was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAadhaarBinding inflate(@NonNull LayoutInflater inflater, Object component) {
    // A null parent with attachToParent false leaves the inflated root detached, so the caller
    // must add getRoot() to a container itself. The cast succeeds only if the binding created for
    // fragmentAadhaarId, AadharFragmentBinding in DataBinderMapperImpl, is a
    // FragmentAadhaarBinding.
    return (FragmentAadhaarBinding) ViewDataBinding.inflateInternal(inflater, com.brasanix.finance.LayoutIds.fragmentAadhaarId, null, false, component);
  }
}
