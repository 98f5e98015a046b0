/*
 * Gives typed access to the views of an already inflated trip progress layout: three progress bars
 * in a linear container, driver image and name, several text fields, two guidelines, a shimmer
 * loader and a nested message binding. bind fetches twenty child views by ID in a fixed order,
 * turns the chat view into a NewMessageBinding along the way, and hands them all to the private
 * constructor. The first null lookup ends binding with a NullPointerException naming that ID, so
 * every field of a constructed binding is set. The root view is kept only in a private field.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.R;

public final class TripProgressBinding {

  /**
   * The root passed to bind, cast to ConstraintLayout and held privately. The caller still has
   * this same view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The binding built from the child with ID chat_view, not that view itself, so the message
   * layout's children are reached through it.
   */
  @NonNull
  public final NewMessageBinding chatView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineTop;

  /**
   * Typed as plain View, so bind accepts any view class under ID img. The same holds for title1,
   * title2, view1 and view2.
   */
  @NonNull
  public final View img;

  @NonNull
  public final AppCompatImageView imgContact;

  @NonNull
  public final AppCompatImageView imgDriver;

  @NonNull
  public final ConstraintLayout layoutDriverDetails;

  @NonNull
  public final ProgressBar progressBarEnd;

  /**
   * A LinearLayoutCompat fetched under ID progressBarLayout, checked between progressBarEnd and
   * progressBarMiddle.
   */
  @NonNull
  public final LinearLayoutCompat progressBarLayout;

  @NonNull
  public final ProgressBar progressBarMiddle;

  /**
   * progressBarStart, progressBarMiddle and progressBarEnd are three separate ProgressBar views.
   * bind checks them in the order End, Middle, Start, which follows the IDs alphabetically, not
   * their names' sequence.
   */
  @NonNull
  public final ProgressBar progressBarStart;

  @NonNull
  public final ShimmerFrameLayout shimmerLoader;

  @NonNull
  public final View title1;

  @NonNull
  public final View title2;

  @NonNull
  public final AppCompatTextView tvDriverName;

  @NonNull
  public final AppCompatTextView tvEstimatedDelivery;

  @NonNull
  public final AppCompatTextView tvIntripBaseText;

  @NonNull
  public final AppCompatTextView tvIntripSubText;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  private TripProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull NewMessageBinding chatView, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineTop, @NonNull View img, @NonNull AppCompatImageView imgContact,
      @NonNull AppCompatImageView imgDriver, @NonNull ConstraintLayout layoutDriverDetails,
      @NonNull ProgressBar progressBarEnd, @NonNull LinearLayoutCompat progressBarLayout,
      @NonNull ProgressBar progressBarMiddle, @NonNull ProgressBar progressBarStart,
      @NonNull ShimmerFrameLayout shimmerLoader, @NonNull View title1, @NonNull View title2,
      @NonNull AppCompatTextView tvDriverName, @NonNull AppCompatTextView tvEstimatedDelivery,
      @NonNull AppCompatTextView tvIntripBaseText, @NonNull AppCompatTextView tvIntripSubText,
      @NonNull View view1, @NonNull View view2) {
    this.rootView = rootView;
    this.chatView = chatView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineTop = guidelineTop;
    this.img = img;
    this.imgContact = imgContact;
    this.imgDriver = imgDriver;
    this.layoutDriverDetails = layoutDriverDetails;
    this.progressBarEnd = progressBarEnd;
    this.progressBarLayout = progressBarLayout;
    this.progressBarMiddle = progressBarMiddle;
    this.progressBarStart = progressBarStart;
    this.shimmerLoader = shimmerLoader;
    this.title1 = title1;
    this.title2 = title2;
    this.tvDriverName = tvDriverName;
    this.tvEstimatedDelivery = tvEstimatedDelivery;
    this.tvIntripBaseText = tvIntripBaseText;
    this.tvIntripSubText = tvIntripSubText;
    this.view1 = view1;
    this.view2 = view2;
  }

  /**
   * Works only on a view the caller has already inflated. That root must contain every ID listed
   * below and must itself be a ConstraintLayout.
   */
  @NonNull
  public static TripProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Success returns from inside this block, so the code after it runs only after a break. Since
    // id is reassigned just before each lookup, it then holds the ID that came back null.
    missingId: {
      id = R.id.chat_view;
      // Fetched as a plain View because only the nested binding made from it is stored.
      View chatView = ViewBindings.findChildViewById(rootView, id);
      if (chatView == null) {
        break missingId;
      }
      // This nested bind runs before the remaining nineteen IDs are checked, so it has already
      // happened even when a later lookup fails and bind throws.
      NewMessageBinding binding_chatView = NewMessageBinding.bind(chatView);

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

      id = R.id.img;
      View img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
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

      id = R.id.layout_driver_details;
      ConstraintLayout layoutDriverDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDriverDetails == null) {
        break missingId;
      }

      id = R.id.progressBarEnd;
      // The generic result is cast to ProgressBar at this assignment. A view of another class
      // under this ID throws ClassCastException rather than the missing-view message, as with
      // every other typed lookup here.
      ProgressBar progressBarEnd = ViewBindings.findChildViewById(rootView, id);
      if (progressBarEnd == null) {
        break missingId;
      }

      id = R.id.progressBarLayout;
      LinearLayoutCompat progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      id = R.id.progressBarMiddle;
      ProgressBar progressBarMiddle = ViewBindings.findChildViewById(rootView, id);
      if (progressBarMiddle == null) {
        break missingId;
      }

      id = R.id.progressBarStart;
      ProgressBar progressBarStart = ViewBindings.findChildViewById(rootView, id);
      if (progressBarStart == null) {
        break missingId;
      }

      id = R.id.shimmer_loader;
      ShimmerFrameLayout shimmerLoader = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoader == null) {
        break missingId;
      }

      id = R.id.title1;
      View title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      View title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.tv_driver_name;
      AppCompatTextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tv_estimated_delivery;
      AppCompatTextView tvEstimatedDelivery = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedDelivery == null) {
        break missingId;
      }

      id = R.id.tv_intrip_base_text;
      AppCompatTextView tvIntripBaseText = ViewBindings.findChildViewById(rootView, id);
      if (tvIntripBaseText == null) {
        break missingId;
      }

      id = R.id.tv_intrip_sub_text;
      AppCompatTextView tvIntripSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvIntripSubText == null) {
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

      // Reached only when all twenty lookups returned non-null. The cast then requires the root to
      // be a ConstraintLayout and throws ClassCastException otherwise.
      return new TripProgressBinding((ConstraintLayout) rootView, binding_chatView, guidelineLeft,
          guidelineTop, img, imgContact, imgDriver, layoutDriverDetails, progressBarEnd,
          progressBarLayout, progressBarMiddle, progressBarStart, shimmerLoader, title1, title2,
          tvDriverName, tvEstimatedDelivery, tvIntripBaseText, tvIntripSubText, view1, view2);
    }
    // The checks follow the IDs in alphabetical order, which decides the report when several are
    // absent. With both progressBarMiddle and tv_driver_name missing, the checks stop at
    // progressBarMiddle, and the message ends with a name of the form
    // package:id/progressBarMiddle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
