/*
 * Gives typed, named access to the views of an already inflated driver details layout, among them
 * a badge, several image and text views, two guidelines, a shimmer loader and a nested message
 * binding. bind looks up nineteen child views by resource ID, turns the chat view into a
 * NewMessageBinding along the way, and passes everything to the private constructor. Any null
 * lookup ends it with a NullPointerException naming that ID, so every field of a constructed
 * binding is non-null. getRoot hands back the root view that bind received.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.R;

import daltetia.widget.DriverBadgeView;

public final class DriverDetailsBinding {

  /**
   * The view given to bind, cast to ConstraintLayout. getRoot returns this exact reference, so it
   * is the caller's own view and not a newly inflated one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DriverBadgeView badge;

  /**
   * Holds the binding built from the child with ID chat_view, not that view itself, so the message
   * layout's own children are reached through this object.
   */
  @NonNull
  public final NewMessageBinding chatView;

  @NonNull
  public final AppCompatImageView driverImgInnerRing;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final AppCompatImageView imgCar;

  @NonNull
  public final AppCompatImageView imgContact;

  @NonNull
  public final AppCompatImageView imgDriver;

  @NonNull
  public final AppCompatImageView imgDriverRating;

  @NonNull
  public final AppCompatImageView imgInfoIcon;

  @NonNull
  public final ConstraintLayout layoutDriverDetails;

  /**
   * Bound to the view with ID right, not to an ID that matches the field name.
   */
  @NonNull
  public final ConstraintLayout rightLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerLoader;

  @NonNull
  public final AppCompatTextView tvCarName;

  @NonNull
  public final AppCompatTextView tvCarRegLead;

  @NonNull
  public final AppCompatTextView tvDriverName;

  @NonNull
  public final AppCompatTextView tvDriverRating;

  /**
   * view1 and view2 are typed as plain View, so bind accepts a view of any class under those IDs.
   * Only their absence makes it fail.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  private DriverDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull DriverBadgeView badge,
      @NonNull NewMessageBinding chatView, @NonNull AppCompatImageView driverImgInnerRing,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineTop,
      @NonNull AppCompatImageView imgCar, @NonNull AppCompatImageView imgContact,
      @NonNull AppCompatImageView imgDriver, @NonNull AppCompatImageView imgDriverRating,
      @NonNull AppCompatImageView imgInfoIcon, @NonNull ConstraintLayout layoutDriverDetails,
      @NonNull ConstraintLayout rightLayout, @NonNull ShimmerFrameLayout shimmerLoader,
      @NonNull AppCompatTextView tvCarName, @NonNull AppCompatTextView tvCarRegLead,
      @NonNull AppCompatTextView tvDriverName, @NonNull AppCompatTextView tvDriverRating,
      @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.badge = badge;
    this.chatView = chatView;
    this.driverImgInnerRing = driverImgInnerRing;
    this.guidelineLeft = guidelineLeft;
    this.guidelineTop = guidelineTop;
    this.imgCar = imgCar;
    this.imgContact = imgContact;
    this.imgDriver = imgDriver;
    this.imgDriverRating = imgDriverRating;
    this.imgInfoIcon = imgInfoIcon;
    this.layoutDriverDetails = layoutDriverDetails;
    this.rightLayout = rightLayout;
    this.shimmerLoader = shimmerLoader;
    this.tvCarName = tvCarName;
    this.tvCarRegLead = tvCarRegLead;
    this.tvDriverName = tvDriverName;
    this.tvDriverRating = tvDriverRating;
    this.view1 = view1;
    this.view2 = view2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Success returns from inside this block, so the statements after it run only after a break.
    // Because id is reassigned right before each lookup, it then holds the ID whose lookup
    // returned null.
    missingId: {
      id = R.id.badge;
      // The generic lookup result is cast to the declared type at this assignment. A view of a
      // different class under this ID therefore throws ClassCastException instead of the
      // missing-view message, and the same holds for every typed lookup below.
      DriverBadgeView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.chat_view;
      // Fetched as a plain View because only the nested binding built from it is kept.
      View chatView = ViewBindings.findChildViewById(rootView, id);
      if (chatView == null) {
        break missingId;
      }
      // Runs before the remaining IDs are checked, so this nested bind has already happened even
      // when a later view turns out to be absent and the whole call throws.
      NewMessageBinding binding_chatView = NewMessageBinding.bind(chatView);

      id = R.id.driver_img_inner_ring;
      AppCompatImageView driverImgInnerRing = ViewBindings.findChildViewById(rootView, id);
      if (driverImgInnerRing == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.img_car;
      AppCompatImageView imgCar = ViewBindings.findChildViewById(rootView, id);
      if (imgCar == null) {
        break missingId;
      }

      id = R.id.img_contact;
      AppCompatImageView imgContact = ViewBindings.findChildViewById(rootView, id);
      if (imgContact == null) {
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

      id = R.id.img_info_icon;
      AppCompatImageView imgInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgInfoIcon == null) {
        break missingId;
      }

      id = R.id.layout_driver_details;
      ConstraintLayout layoutDriverDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDriverDetails == null) {
        break missingId;
      }

      id = R.id.right;
      ConstraintLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_loader;
      ShimmerFrameLayout shimmerLoader = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoader == null) {
        break missingId;
      }

      id = R.id.tv_car_name;
      AppCompatTextView tvCarName = ViewBindings.findChildViewById(rootView, id);
      if (tvCarName == null) {
        break missingId;
      }

      id = R.id.tv_car_reg_lead;
      AppCompatTextView tvCarRegLead = ViewBindings.findChildViewById(rootView, id);
      if (tvCarRegLead == null) {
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

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned non-null. The cast then requires the root
      // itself to be a ConstraintLayout and throws ClassCastException otherwise.
      return new DriverDetailsBinding((ConstraintLayout) rootView, badge, binding_chatView,
          driverImgInnerRing, guidelineLeft, guidelineTop, imgCar, imgContact, imgDriver,
          imgDriverRating, imgInfoIcon, layoutDriverDetails, rightLayout, shimmerLoader, tvCarName,
          tvCarRegLead, tvDriverName, tvDriverRating, view1, view2);
    }
    // The checks run in alphabetical order of ID, and that order decides what is reported. If both
    // img_car and view2 are absent, the checks stop at img_car, id holds R.id.img_car, and
    // getResourceName yields a name of the form package:id/img_car for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
