/*
 * Gives typed access to the views of the bottom_sheet_with_switch layout. The inflate methods
 * inflate that layout and pass its root to bind. bind looks up each required child by ID in a
 * fixed order and either returns a binding holding all of them or throws, naming the first ID it
 * could not find. The layout's root must be a CoordinatorLayout and is held twice, as the private
 * root returned by getRoot and as the public coordinatorLayout field, both the same object.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorvinor.customer.R;

/**
 * Every view field is final and set once in the private constructor, so a binding can only be
 * obtained through inflate or bind.
 */
public final class BottomSheetWithSwitchBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView bfseCta;

  /**
   * A ConstraintLayout Group draws nothing itself; changing its visibility applies to every view
   * it references.
   */
  @NonNull
  public final Group bfseGroup;

  @NonNull
  public final AppCompatTextView bfseRideText;

  @NonNull
  public final View bfseSeperator;

  @NonNull
  public final ConstraintLayout bottomSheetlayout;

  @NonNull
  public final LinearLayout corpReasonLayout;

  @NonNull
  public final AppCompatTextView corpSubTitleComment;

  @NonNull
  public final AppCompatTextView corpSubTitleReason;

  @NonNull
  public final SwitchCompat corpSwitch;

  @NonNull
  public final AppCompatTextView dialogHeading;

  @NonNull
  public final AppCompatImageView dialogImage;

  @NonNull
  public final AppCompatTextView dialogSubTitle;

  @NonNull
  public final AppCompatTextView dialogTitle;

  @NonNull
  public final AppCompatTextView doneCta;

  /**
   * Guidelines are invisible ConstraintLayout anchors for positioning other views; they are still
   * bound here because bind requires every listed ID to exist.
   */
  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final AppCompatTextView riderTitleLogo;

  /**
   * The same object as rootView and getRoot(); bind passes the one cast root for both constructor
   * arguments.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument arrives here
   * as null.
   */
  private BottomSheetWithSwitchBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView bfseCta,
      @NonNull Group bfseGroup, @NonNull AppCompatTextView bfseRideText,
      @NonNull View bfseSeperator, @NonNull ConstraintLayout bottomSheetlayout,
      @NonNull LinearLayout corpReasonLayout, @NonNull AppCompatTextView corpSubTitleComment,
      @NonNull AppCompatTextView corpSubTitleReason, @NonNull SwitchCompat corpSwitch,
      @NonNull AppCompatTextView dialogHeading, @NonNull AppCompatImageView dialogImage,
      @NonNull AppCompatTextView dialogSubTitle, @NonNull AppCompatTextView dialogTitle,
      @NonNull AppCompatTextView doneCta, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull AppCompatTextView riderTitleLogo,
      @NonNull CoordinatorLayout coordinatorLayout) {
    this.rootView = rootView;
    this.bfseCta = bfseCta;
    this.bfseGroup = bfseGroup;
    this.bfseRideText = bfseRideText;
    this.bfseSeperator = bfseSeperator;
    this.bottomSheetlayout = bottomSheetlayout;
    this.corpReasonLayout = corpReasonLayout;
    this.corpSubTitleComment = corpSubTitleComment;
    this.corpSubTitleReason = corpSubTitleReason;
    this.corpSwitch = corpSwitch;
    this.dialogHeading = dialogHeading;
    this.dialogImage = dialogImage;
    this.dialogSubTitle = dialogSubTitle;
    this.dialogTitle = dialogTitle;
    this.doneCta = doneCta;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.riderTitleLogo = riderTitleLogo;
    this.coordinatorLayout = coordinatorLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the inflated root gets no
   * layout params from a parent.
   */
  @NonNull
  public static BottomSheetWithSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetWithSwitchBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root rather than the parent; a
    // non-null parent only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.bottom_sheet_with_switch, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in the order shown; rootView must contain every listed ID beneath it and must
   * itself be a CoordinatorLayout, otherwise this method throws.
   */
  @NonNull
  public static BottomSheetWithSwitchBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out to the throw after the block, while success
    // returns from inside it, so the code after the block runs only when a view is missing.
    missingId: {
      // id is set before each lookup so that after a break it still holds the ID that failed; for
      // example, if bfseCta is found but bfseGroup is not, id equals R.id.bfseGroup and the
      // message names that resource. findChildViewById searches beneath the root's children, not
      // the root itself, and a view of the wrong class fails with ClassCastException here rather
      // than returning null.
      id = R.id.bfseCta;
      ImageView bfseCta = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bfseCta == null) {
        break missingId;
      }

      id = R.id.bfseGroup;
      Group bfseGroup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bfseGroup == null) {
        break missingId;
      }

      id = R.id.bfseRideText;
      AppCompatTextView bfseRideText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bfseRideText == null) {
        break missingId;
      }

      id = R.id.bfseSeperator;
      View bfseSeperator = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bfseSeperator == null) {
        break missingId;
      }

      id = R.id.bottomSheetlayout;
      ConstraintLayout bottomSheetlayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetlayout == null) {
        break missingId;
      }

      id = R.id.corpReasonLayout;
      LinearLayout corpReasonLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (corpReasonLayout == null) {
        break missingId;
      }

      id = R.id.corp_sub_title_comment;
      AppCompatTextView corpSubTitleComment = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (corpSubTitleComment == null) {
        break missingId;
      }

      id = R.id.corp_sub_title_reason;
      AppCompatTextView corpSubTitleReason = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (corpSubTitleReason == null) {
        break missingId;
      }

      id = R.id.corp_switch;
      SwitchCompat corpSwitch = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (corpSwitch == null) {
        break missingId;
      }

      id = R.id.dialog_heading;
      AppCompatTextView dialogHeading = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dialogHeading == null) {
        break missingId;
      }

      id = R.id.dialog_image;
      AppCompatImageView dialogImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dialogImage == null) {
        break missingId;
      }

      id = R.id.dialog_sub_title;
      AppCompatTextView dialogSubTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dialogSubTitle == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      AppCompatTextView dialogTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.done_cta;
      AppCompatTextView doneCta = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (doneCta == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.riderTitleLogo;
      AppCompatTextView riderTitleLogo = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (riderTitleLogo == null) {
        break missingId;
      }

      // The root is cast directly instead of being looked up by ID, so a root that is not a
      // CoordinatorLayout throws ClassCastException here, after all child lookups have passed.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
      return new BottomSheetWithSwitchBinding(coordinatorLayout, bfseCta, bfseGroup,
          bfseRideText, bfseSeperator, bottomSheetlayout, corpReasonLayout, corpSubTitleComment,
          corpSubTitleReason, corpSwitch, dialogHeading, dialogImage, dialogSubTitle, dialogTitle,
          doneCta, guidelineLeft, guidelineRight, riderTitleLogo, coordinatorLayout);
    }
    // Reached only through a break; converts the saved numeric ID into its resource name using the
    // root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
