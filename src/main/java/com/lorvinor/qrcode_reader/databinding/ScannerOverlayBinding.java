/*
 * Binds the scanner overlay's view tree: it looks up eleven children under a ConstraintLayout root
 * and exposes them as public final fields, namely one center image, two guidelines, three corner
 * images and five text views. Callers get an instance only through the static bind method. That
 * method checks the children in a fixed order and fails on the first one that is absent.
 */
package com.lorvinor.qrcode_reader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.qrcode_reader.IdRes;

/**
 * A view binding class for scanner overlay.
 */
public final class ScannerOverlayBinding {
  @NonNull
  private final ConstraintLayout rootView;

  public final AppCompatImageView centerImage;

  /**
   * Guidelines are ConstraintLayout positioning helpers rather than visible content, but they are
   * bound like any other child, so bind fails if either is missing.
   */
  public final Guideline guidelineStart;

  public final Guideline guidelineEnd;

  public final AppCompatImageView cornerImage1;

  public final AppCompatImageView cornerImage2;

  public final AppCompatImageView cornerImage3;

  public final AppCompatTextView titleText;

  public final AppCompatTextView subtitleText;

  public final AppCompatTextView messageText;

  public final AppCompatTextView hintText;

  public final AppCompatTextView statusText;

  private ScannerOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView centerImage, @NonNull Guideline guidelineStart,
      @NonNull Guideline guidelineEnd, @NonNull AppCompatImageView cornerImage1,
      @NonNull AppCompatImageView cornerImage2, @NonNull AppCompatImageView cornerImage3,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView messageText, @NonNull AppCompatTextView hintText,
      @NonNull AppCompatTextView statusText) {
    this.rootView = rootView;
    this.centerImage = centerImage;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.cornerImage1 = cornerImage1;
    this.cornerImage2 = cornerImage2;
    this.cornerImage3 = cornerImage3;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.messageText = messageText;
    this.hintText = hintText;
    this.statusText = statusText;
  }

  /**
   * Requires that rootView be a ConstraintLayout holding all eleven ids. QrCodeScannerBinding
   * calls this with the view it finds under its overlay id.
   */
  @NonNull
  public static ScannerOverlayBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several views are absent the error names the
      // earliest one in this sequence. For example, with both guidelines missing it reports
      // guideline_start.
      id = IdRes.center_image;
      AppCompatImageView centerImage = ViewBindings.findChildViewById(rootView, id);
      if (centerImage == null) {
        break missingId;
      }

      id = IdRes.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = IdRes.guideline_end;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      // The three corner images are bound under separate ids, and each one is required on its own.
      id = IdRes.corner_image_1;
      AppCompatImageView cornerImage1 = ViewBindings.findChildViewById(rootView, id);
      if (cornerImage1 == null) {
        break missingId;
      }

      id = IdRes.corner_image_2;
      AppCompatImageView cornerImage2 = ViewBindings.findChildViewById(rootView, id);
      if (cornerImage2 == null) {
        break missingId;
      }

      id = IdRes.corner_image_3;
      AppCompatImageView cornerImage3 = ViewBindings.findChildViewById(rootView, id);
      if (cornerImage3 == null) {
        break missingId;
      }

      id = IdRes.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdRes.subtitle_text;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = IdRes.message_text;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = IdRes.hint_text;
      AppCompatTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = IdRes.status_text;
      AppCompatTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast of rootView happens last, so a
      // root of the wrong type fails with ClassCastException rather than with the missing-view
      // error.
      return new ScannerOverlayBinding((ConstraintLayout) rootView, centerImage, guidelineStart,
          guidelineEnd, cornerImage1, cornerImage2, cornerImage3, titleText, subtitleText,
          messageText, hintText, statusText);
    }
    // getResourceName turns the int id into a full package:type/entry name for the message. It
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
