/*
 * Holds direct references to the children of a ConstraintLayout root: two guidelines, an image and
 * three text views, each found once by id. Callers pass an already inflated root to bind. bind
 * checks each required child in a fixed order and either builds the holder or throws, naming the
 * first absent id. The constructor is private, so bind is the only way to get an instance, and
 * every final field is set exactly once.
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

public final class DirectionCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final AppCompatImageView imgDirectionHintStatus;

  @NonNull
  public final AppCompatTextView txtDirectionCardFooter;

  @NonNull
  public final AppCompatTextView txtDirectionCardTitle;

  @NonNull
  public final AppCompatTextView txtDirectionDesc;

  private DirectionCardBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull AppCompatImageView imgDirectionHintStatus,
      @NonNull AppCompatTextView txtDirectionCardFooter,
      @NonNull AppCompatTextView txtDirectionCardTitle,
      @NonNull AppCompatTextView txtDirectionDesc) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.imgDirectionHintStatus = imgDirectionHintStatus;
    this.txtDirectionCardFooter = txtDirectionCardFooter;
    this.txtDirectionCardTitle = txtDirectionCardTitle;
    this.txtDirectionDesc = txtDirectionDesc;
  }

  @NonNull
  public static DirectionCardBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, on a break, it still holds the id that failed.
    int id;
    // Leaves the block with the id of the first child view that is missing.
    missingId: {
      id = R.id.guideline_left;
      // findChildViewById searches below rootView and returns null when no view carries the id.
      // The result is typed as Guideline, so a view of another class under that id fails with
      // ClassCastException rather than a null.
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.img_direction_hint_status;
      AppCompatImageView imgDirectionHintStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgDirectionHintStatus == null) {
        break missingId;
      }

      id = R.id.txt_direction_card_footer;
      AppCompatTextView txtDirectionCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (txtDirectionCardFooter == null) {
        break missingId;
      }

      id = R.id.txt_direction_card_title;
      AppCompatTextView txtDirectionCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDirectionCardTitle == null) {
        break missingId;
      }

      id = R.id.txt_direction_desc;
      AppCompatTextView txtDirectionDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDirectionDesc == null) {
        break missingId;
      }

      // The cast needs the root itself to be a ConstraintLayout; any other View type makes bind
      // throw ClassCastException here even when every child was found.
      return new DirectionCardBinding((ConstraintLayout) rootView, guidelineLeft, guidelineRight,
          imgDirectionHintStatus, txtDirectionCardFooter, txtDirectionCardTitle, txtDirectionDesc);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form for the message. An id not present in the resources makes it throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
