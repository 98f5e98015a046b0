/*
 * Holds typed references to the views of a driver-details panel, so callers can reach them without
 * repeated ID lookups. The static bind method searches the given root for each required child in a
 * fixed order. It wraps the chat area in its own NewMessageBinding and passes everything to the
 * private constructor. The fields are final, so a binding stays tied to the one view tree it was
 * built from.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class DriverInfoBinding {
  /**
   * This is the root passed to bind, cast to ConstraintLayout and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is not a raw view: it is the child found under R.id.chat_view, already bound as a nested
   * NewMessageBinding, so that layout's own required children were checked too.
   */
  @NonNull
  public final NewMessageBinding chatView;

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

  /**
   * This is a nested ConstraintLayout found by R.id.right, distinct from the root.
   */
  @NonNull
  public final ConstraintLayout right;

  @NonNull
  public final AppCompatTextView tvCarName;

  @NonNull
  public final AppCompatTextView tvCarRegLead;

  @NonNull
  public final AppCompatTextView tvDriverName;

  @NonNull
  public final AppCompatTextView tvDriverRating;

  @NonNull
  public final AppCompatTextView tvPermitDetail;

  /**
   * The constructor stores references without checking them; bind reaches it only after every
   * lookup returned non-null.
   */
  private DriverInfoBinding(@NonNull ConstraintLayout rootView, @NonNull NewMessageBinding chatView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineTop,
      @NonNull AppCompatImageView imgCar, @NonNull AppCompatImageView imgContact,
      @NonNull AppCompatImageView imgDriver, @NonNull AppCompatImageView imgDriverRating,
      @NonNull AppCompatImageView imgInfoIcon, @NonNull ConstraintLayout right,
      @NonNull AppCompatTextView tvCarName, @NonNull AppCompatTextView tvCarRegLead,
      @NonNull AppCompatTextView tvDriverName, @NonNull AppCompatTextView tvDriverRating,
      @NonNull AppCompatTextView tvPermitDetail) {
    this.rootView = rootView;
    this.chatView = chatView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineTop = guidelineTop;
    this.imgCar = imgCar;
    this.imgContact = imgContact;
    this.imgDriver = imgDriver;
    this.imgDriverRating = imgDriverRating;
    this.imgInfoIcon = imgInfoIcon;
    this.right = right;
    this.tvCarName = tvCarName;
    this.tvCarRegLead = tvCarRegLead;
    this.tvDriverName = tvDriverName;
    this.tvDriverRating = tvDriverRating;
    this.tvPermitDetail = tvPermitDetail;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverInfoBinding bind(@NonNull View rootView) {
    // id holds the last ID tried, so after a break it names the view that was not found.
    int id;
    // Each lookup breaks out of this block on its first null result, and only a complete set of
    // views reaches the constructor.
    missingId: {
      id = R.id.chat_view;
      View chatView = ViewBindings.findChildViewById(rootView, id);
      if (chatView == null) {
        break missingId;
      }
      // Binding the nested layout here means a chat view that lacks one of its own children throws
      // from NewMessageBinding.bind before the remaining lookups run.
      NewMessageBinding bindingChatView = NewMessageBinding.bind(chatView);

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

      id = R.id.right;
      ConstraintLayout right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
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

      id = R.id.tv_permit_detail;
      AppCompatTextView tvPermitDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvPermitDetail == null) {
        break missingId;
      }

      // The cast assumes the root itself is a ConstraintLayout; any other root type fails here
      // with a ClassCastException even when every child exists.
      return new DriverInfoBinding((ConstraintLayout) rootView, bindingChatView, guidelineLeft,
          guidelineTop, imgCar, imgContact, imgDriver, imgDriverRating, imgInfoIcon, right, tvCarName,
          tvCarRegLead, tvDriverName, tvDriverRating, tvPermitDetail);
    }
    // This turns the numeric ID into its full resource name (package, type and entry) for the
    // message. For example, a missing tv_driver_name is reported by that entry instead of by a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
