/*
 * Holds references to the children of a ConstraintLayout root: two guidelines, a RecyclerView, and
 * two text views named as title and footer. Callers pass an inflated root to bind. bind resolves
 * each child by id in a fixed order and builds the holder only when all five are found. Otherwise
 * it throws a NullPointerException naming the first absent id.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class OffersCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  /**
   * Only the list view is stored; bind does not set its adapter or its layout manager.
   */
  @NonNull
  public final RecyclerView rvOffersList;

  @NonNull
  public final AppCompatTextView txtOffersCardFooter;

  @NonNull
  public final AppCompatTextView txtOffersCardTitle;

  private OffersCardBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull RecyclerView rvOffersList,
      @NonNull AppCompatTextView txtOffersCardFooter,
      @NonNull AppCompatTextView txtOffersCardTitle) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.rvOffersList = rvOffersList;
    this.txtOffersCardFooter = txtOffersCardFooter;
    this.txtOffersCardTitle = txtOffersCardTitle;
  }

  @NonNull
  public static OffersCardBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the failing id.
    int id;
    // Leaves the block with the id of the first child view that is missing.
    missingId: {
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

      id = R.id.rv_offers_list;
      RecyclerView rvOffersList = ViewBindings.findChildViewById(rootView, id);
      if (rvOffersList == null) {
        break missingId;
      }

      id = R.id.txt_offers_card_footer;
      AppCompatTextView txtOffersCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (txtOffersCardFooter == null) {
        break missingId;
      }

      id = R.id.txt_offers_card_title;
      AppCompatTextView txtOffersCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtOffersCardTitle == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException after
      // all lookups have succeeded.
      return new OffersCardBinding((ConstraintLayout) rootView, guidelineLeft, guidelineRight,
          rvOffersList, txtOffersCardFooter, txtOffersCardTitle);
    }
    // getResourceName gives the id's package:type/entry name for the message, and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
