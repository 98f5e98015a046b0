/*
 * Binds the toggle bottom sheet's eight child views to typed final fields under a root view that
 * the caller has already inflated. The static bind method is the only way to get an instance. It
 * resolves each id in a fixed order and passes the views to the private constructor. This class
 * has no inflate or getRoot, so callers must create the layout themselves and pass its root in.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

import daltetia.buttons.LoaderButton;

public final class BottomSheetToggleBinding {
  /**
   * Holds the root handed to bind, already cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final LoaderButton btnUpdate;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final SwitchCompat toggleSwitch;

  @NonNull
  public final AppCompatTextView txtBody;

  @NonNull
  public final AppCompatTextView txtHeader;

  @NonNull
  public final AppCompatTextView txtSubHeader;

  /**
   * Private, so instances come only from bind, which has already checked that every view argument
   * is non-null.
   */
  private BottomSheetToggleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnBack, @NonNull LoaderButton btnUpdate,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull SwitchCompat toggleSwitch, @NonNull AppCompatTextView txtBody,
      @NonNull AppCompatTextView txtHeader, @NonNull AppCompatTextView txtSubHeader) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnUpdate = btnUpdate;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.toggleSwitch = toggleSwitch;
    this.txtBody = txtBody;
    this.txtHeader = txtHeader;
    this.txtSubHeader = txtSubHeader;
  }

  /**
   * Each findChildViewById searches the root's descendants for one id. Because the result is
   * assigned to a typed local, a view that exists but has another class fails with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static BottomSheetToggleBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Breaking out of this labelled block skips the return and lands on the error path. The block
    // can only be left by a break or by the return.
    missingId: {
      // Writing the id before each lookup keeps id equal to the last id tried. For example, if
      // btn_update is missing, id still holds R.id.btn_update when the block breaks.
      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_update;
      LoaderButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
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

      id = R.id.toggle_switch;
      SwitchCompat toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = R.id.txt_body;
      AppCompatTextView txtBody = ViewBindings.findChildViewById(rootView, id);
      if (txtBody == null) {
        break missingId;
      }

      id = R.id.txt_header;
      AppCompatTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txt_sub_header;
      AppCompatTextView txtSubHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtSubHeader == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, after all eight
      // lookups have succeeded.
      return new BottomSheetToggleBinding((ConstraintLayout) rootView, btnBack, btnUpdate,
          guidelineLeft, guidelineRight, toggleSwitch, txtBody, txtHeader, txtSubHeader);
    }
    // getResourceName turns the numeric id into its package:type/entry form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
