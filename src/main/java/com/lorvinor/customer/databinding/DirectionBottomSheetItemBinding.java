/*
 * Binds one row of the direction list: a direction image, a landmark image, a landmark text and a
 * left guideline, all inside a ConstraintLayout root. Both inflate overloads delegate to bind.
 * bind checks the four children in order and stops at the first one missing.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class DirectionBottomSheetItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView directionImg;

  /**
   * Typed as plain View, not Guideline, so any view carrying guideline_left satisfies the lookup
   * without a type check.
   */
  @NonNull
  public final View guidelineLeft;

  @NonNull
  public final AppCompatImageView landmarkImg;

  @NonNull
  public final AppCompatTextView landmarkTxt;

  /**
   * Only bind calls this private constructor, after confirming that all four children exist.
   */
  private DirectionBottomSheetItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView directionImg, @NonNull View guidelineLeft,
      @NonNull AppCompatImageView landmarkImg, @NonNull AppCompatTextView landmarkTxt) {
    this.rootView = rootView;
    this.directionImg = directionImg;
    this.guidelineLeft = guidelineLeft;
    this.landmarkImg = landmarkImg;
    this.landmarkTxt = landmarkTxt;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectionBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which suits a standalone row; no layout params come from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectionBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so attachment happens below, only when attachToParent is
    // true and parent is non-null.
    View root = inflater.inflate(R.layout.direction_bottom_sheet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectionBottomSheetItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // This layout uses camel-case ids such as directionImg, unlike the snake-case guideline_left
      // looked up next.
      id = R.id.directionImg;
      AppCompatImageView directionImg = ViewBindings.findChildViewById(rootView, id);
      if (directionImg == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      View guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.landmarkImg;
      AppCompatImageView landmarkImg = ViewBindings.findChildViewById(rootView, id);
      if (landmarkImg == null) {
        break missingId;
      }

      id = R.id.landmarkTxt;
      AppCompatTextView landmarkTxt = ViewBindings.findChildViewById(rootView, id);
      if (landmarkTxt == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, the cast throws ClassCastException after all four
      // lookups have passed.
      return new DirectionBottomSheetItemBinding((ConstraintLayout) rootView, directionImg,
          guidelineLeft, landmarkImg, landmarkTxt);
    }
    // For example, a row layout without landmarkTxt leaves id at R.id.landmarkTxt, and the
    // exception names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
