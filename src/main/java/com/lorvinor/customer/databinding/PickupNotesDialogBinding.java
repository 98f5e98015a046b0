/*
 * Inflates the pickup notes dialog layout and binds eighteen views. Seventeen are child views
 * looked up by id: an edit text, a checkbox and its row, a CustomAudioRecordView, two image views,
 * a progress bar with its own layout, five text views, three guidelines and one more constraint
 * layout. The eighteenth is rootContainer, which is the root itself. inflate hands the root to
 * bind, which resolves the children in a fixed order and throws on the first one that is missing.
 * The layout root must be a ConstraintLayout.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

import yoda.rearch.core.rideservice.trackride.CustomAudioRecordView;

public final class PickupNotesDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind only fills this field when the layout declares a view of exactly this class under
   * R.id.audio_record_view. Otherwise the lookup fails the cast or the null check.
   */
  @NonNull
  public final CustomAudioRecordView audioRecordView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final LinearLayout checkBoxLayout;

  @NonNull
  public final AppCompatEditText etPickupNotes;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final AppCompatImageView imgVoiceLeftSide;

  @NonNull
  public final AppCompatImageView imgVoiceRightSide;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final ConstraintLayout loaderView;

  /**
   * This is the same object as the private rootView. It is filled by casting the root, not by a
   * lookup, and it is the public field through which callers reach the root.
   */
  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final AppCompatTextView txtDesc;

  @NonNull
  public final AppCompatTextView txtHeader;

  @NonNull
  public final AppCompatTextView txtSaveHint;

  @NonNull
  public final AppCompatTextView txtSendDirection;

  @NonNull
  public final AppCompatTextView txtVoiceRecord;

  @NonNull
  public final ConstraintLayout voiceRecordLayout;

  /**
   * The constructor is private, so instances come only from bind, which checks every looked-up
   * argument for null before constructing.
   */
  private PickupNotesDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomAudioRecordView audioRecordView, @NonNull AppCompatCheckBox checkBox,
      @NonNull LinearLayout checkBoxLayout, @NonNull AppCompatEditText etPickupNotes,
      @NonNull Guideline guidelineBottom, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull AppCompatImageView imgVoiceLeftSide,
      @NonNull AppCompatImageView imgVoiceRightSide, @NonNull ProgressBar loader,
      @NonNull ConstraintLayout loaderView, @NonNull ConstraintLayout rootContainer,
      @NonNull AppCompatTextView txtDesc, @NonNull AppCompatTextView txtHeader,
      @NonNull AppCompatTextView txtSaveHint, @NonNull AppCompatTextView txtSendDirection,
      @NonNull AppCompatTextView txtVoiceRecord, @NonNull ConstraintLayout voiceRecordLayout) {
    this.rootView = rootView;
    this.audioRecordView = audioRecordView;
    this.checkBox = checkBox;
    this.checkBoxLayout = checkBoxLayout;
    this.etPickupNotes = etPickupNotes;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.imgVoiceLeftSide = imgVoiceLeftSide;
    this.imgVoiceRightSide = imgVoiceRightSide;
    this.loader = loader;
    this.loaderView = loaderView;
    this.rootContainer = rootContainer;
    this.txtDesc = txtDesc;
    this.txtHeader = txtHeader;
    this.txtSaveHint = txtSaveHint;
    this.txtSendDirection = txtSendDirection;
    this.txtVoiceRecord = txtVoiceRecord;
    this.voiceRecordLayout = voiceRecordLayout;
  }

  @NonNull
  public static PickupNotesDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the dialog root, which bind needs. The root is attached
    // afterwards only on request, which requires a non-null parent.
    View root = inflater.inflate(R.layout.pickup_notes_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickupNotesDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup that returns null breaks to the throw with id still set. For example, if loader
    // is found but loader_view is not, the exception names loader_view, and views after it, such
    // as txt_desc, are never searched.
    missingId: {
      id = R.id.audio_record_view;
      // The generic lookup's result is cast at this assignment. A view with this id but a
      // different class therefore throws ClassCastException rather than the named
      // NullPointerException.
      CustomAudioRecordView audioRecordView = ViewBindings.findChildViewById(rootView, id);
      if (audioRecordView == null) {
        break missingId;
      }

      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkBoxLayout;
      LinearLayout checkBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxLayout == null) {
        break missingId;
      }

      id = R.id.et_pickup_notes;
      AppCompatEditText etPickupNotes = ViewBindings.findChildViewById(rootView, id);
      if (etPickupNotes == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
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

      id = R.id.img_voice_left_side;
      AppCompatImageView imgVoiceLeftSide = ViewBindings.findChildViewById(rootView, id);
      if (imgVoiceLeftSide == null) {
        break missingId;
      }

      id = R.id.img_voice_right_side;
      AppCompatImageView imgVoiceRightSide = ViewBindings.findChildViewById(rootView, id);
      if (imgVoiceRightSide == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.loader_view;
      ConstraintLayout loaderView = ViewBindings.findChildViewById(rootView, id);
      if (loaderView == null) {
        break missingId;
      }

      // No lookup happens here and id keeps R.id.loader_view, so this step cannot break out. A
      // root of another type throws ClassCastException at this cast instead.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.txt_desc;
      AppCompatTextView txtDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDesc == null) {
        break missingId;
      }

      id = R.id.txt_header;
      AppCompatTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txt_saveHint;
      AppCompatTextView txtSaveHint = ViewBindings.findChildViewById(rootView, id);
      if (txtSaveHint == null) {
        break missingId;
      }

      id = R.id.txt_send_direction;
      AppCompatTextView txtSendDirection = ViewBindings.findChildViewById(rootView, id);
      if (txtSendDirection == null) {
        break missingId;
      }

      id = R.id.txt_voice_record;
      AppCompatTextView txtVoiceRecord = ViewBindings.findChildViewById(rootView, id);
      if (txtVoiceRecord == null) {
        break missingId;
      }

      id = R.id.voice_record_layout;
      ConstraintLayout voiceRecordLayout = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecordLayout == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as rootContainer. Every other
      // argument has passed a null check above.
      return new PickupNotesDialogBinding((ConstraintLayout) rootView, audioRecordView, checkBox,
          checkBoxLayout, etPickupNotes, guidelineBottom, guidelineLeft, guidelineRight,
          imgVoiceLeftSide, imgVoiceRightSide, loader, loaderView, rootContainer, txtDesc,
          txtHeader, txtSaveHint, txtSendDirection, txtVoiceRecord, voiceRecordLayout);
    }
    // getResourceName converts the id of the first missing view into its resource name, so the
    // failure identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
