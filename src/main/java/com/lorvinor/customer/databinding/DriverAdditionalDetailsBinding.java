/*
 * Gives typed access to the fourteen required children of the
 * driver_additional_details_dialog_view layout: one text view under done_button, three guidelines,
 * three images and seven more text views. inflate builds the tree from that layout and passes its
 * root to bind. bind finds each child by id in declaration order and stops at the first one
 * absent, throwing a NullPointerException with that id's resource name. Only a fully resolved tree
 * reaches the private constructor, so every public field is non-null once an instance exists.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class DriverAdditionalDetailsBinding {
  /**
   * The inflated root itself, returned by getRoot for the caller to attach or show.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind requires the view with id done_button to be an AppCompatTextView or a subclass of it.
   */
  @NonNull
  public final AppCompatTextView doneButton;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final AppCompatImageView imgCar;

  @NonNull
  public final AppCompatImageView imgDriver;

  @NonNull
  public final AppCompatImageView imgDriverRating;

  @NonNull
  public final AppCompatTextView tvAdditionalDetailsDesc1;

  @NonNull
  public final AppCompatTextView tvAdditionalDetailsDesc2;

  @NonNull
  public final AppCompatTextView tvAdditionalDetailsTitle1;

  @NonNull
  public final AppCompatTextView tvAdditionalDetailsTitle2;

  @NonNull
  public final AppCompatTextView tvCarName;

  @NonNull
  public final AppCompatTextView tvDriverName;

  @NonNull
  public final AppCompatTextView tvDriverRating;

  /**
   * Takes the root plus each child in the same order as the fields; only bind calls it, after
   * every lookup has succeeded.
   */
  private DriverAdditionalDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView doneButton, @NonNull Guideline guidelineCenter,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull AppCompatImageView imgCar, @NonNull AppCompatImageView imgDriver,
      @NonNull AppCompatImageView imgDriverRating,
      @NonNull AppCompatTextView tvAdditionalDetailsDesc1,
      @NonNull AppCompatTextView tvAdditionalDetailsDesc2,
      @NonNull AppCompatTextView tvAdditionalDetailsTitle1,
      @NonNull AppCompatTextView tvAdditionalDetailsTitle2, @NonNull AppCompatTextView tvCarName,
      @NonNull AppCompatTextView tvDriverName, @NonNull AppCompatTextView tvDriverRating) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.guidelineCenter = guidelineCenter;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.imgCar = imgCar;
    this.imgDriver = imgDriver;
    this.imgDriverRating = imgDriverRating;
    this.tvAdditionalDetailsDesc1 = tvAdditionalDetailsDesc1;
    this.tvAdditionalDetailsDesc2 = tvAdditionalDetailsDesc2;
    this.tvAdditionalDetailsTitle1 = tvAdditionalDetailsTitle1;
    this.tvAdditionalDetailsTitle2 = tvAdditionalDetailsTitle2;
    this.tvCarName = tvCarName;
    this.tvDriverName = tvDriverName;
    this.tvDriverRating = tvDriverRating;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverAdditionalDetailsBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it names the view that was not found.
    int id;
    // Leaves the block with the id of the first child view that is missing.
    missingId: {
      // Lookups run in a fixed order; if several children are absent, only the first in this order
      // is reported.
      id = R.id.done_button;
      AppCompatTextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.guideline_center;
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.img_car;
      AppCompatImageView imgCar = ViewBindings.findChildViewById(rootView, id);
      if (imgCar == null) {
        break missingId;
      }

      id = R.id.img_driver;
      AppCompatImageView imgDriver = ViewBindings.findChildViewById(rootView, id);
      if (imgDriver == null) {
        break missingId;
      }

      id = R.id.img_driver_rating;
      AppCompatImageView imgDriverRating = ViewBindings.findChildViewById(rootView, id);
      if (imgDriverRating == null) {
        break missingId;
      }

      // The numbered desc and title ids are looked up separately and only presence and type are
      // checked. Swapping two of these ids in the layout would therefore silently swap which field
      // holds which view.
      id = R.id.tv_additional_details_desc_1;
      AppCompatTextView tvAdditionalDetailsDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalDetailsDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_additional_details_desc_2;
      AppCompatTextView tvAdditionalDetailsDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalDetailsDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_additional_details_title_1;
      AppCompatTextView tvAdditionalDetailsTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalDetailsTitle1 == null) {
        break missingId;
      }

      id = R.id.tv_additional_details_title_2;
      AppCompatTextView tvAdditionalDetailsTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalDetailsTitle2 == null) {
        break missingId;
      }

      id = R.id.tv_car_name;
      AppCompatTextView tvCarName = ViewBindings.findChildViewById(rootView, id);
      if (tvCarName == null) {
        break missingId;
      }

      id = R.id.tv_driver_name;
      AppCompatTextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tv_driver_rating;
      AppCompatTextView tvDriverRating = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverRating == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned a view. Casting the root requires it to be
      // a ConstraintLayout; any other root type makes bind throw ClassCastException.
      return new DriverAdditionalDetailsBinding((ConstraintLayout) rootView, doneButton,
          guidelineCenter, guidelineLeft, guidelineRight, imgCar, imgDriver, imgDriverRating,
          tvAdditionalDetailsDesc1, tvAdditionalDetailsDesc2, tvAdditionalDetailsTitle1,
          tvAdditionalDetailsTitle2, tvCarName, tvDriverName, tvDriverRating);
    }
    // Only a break reaches here. getResourceName converts the int id to its readable resource name
    // for the message, and itself throws Resources.NotFoundException for an unknown id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DriverAdditionalDetailsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout parameters suited to that
    // parent while still returning the inflated root rather than the parent. A null parent gives
    // the root no such parameters.
    View root = inflater.inflate(R.layout.driver_additional_details_dialog_view, parent, false);
    // Attaches by hand after inflation. parent must be non-null here, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the freshly inflated tree, so a layout that lacks any required id fails here at
    // inflation time rather than on first use.
    return bind(root);
  }
}
