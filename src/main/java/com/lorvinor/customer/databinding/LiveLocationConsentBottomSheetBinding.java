/*
 * Binds the live_location_consent_bottom_sheet layout, rooted in a ConstraintLayout, to six typed
 * child views: a LoaderButton, two guidelines, an image and two texts. inflate inflates without
 * attaching, adds the root to the parent on request and passes it to bind. bind finds each child
 * by ID in order and throws, naming the first ID absent; the root is cast only after every lookup
 * has succeeded.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.lorvinor.customer.R;

import daltetia.buttons.LoaderButton;

public final class LiveLocationConsentBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoaderButton btnShareLiveLocation;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final AppCompatImageView imgLive;

  @NonNull
  public final AppCompatTextView txtHeader;

  @NonNull
  public final AppCompatTextView txtSubHeader;

  /**
   * Only bind calls this, with the cast root and all six views it found.
   */
  private LiveLocationConsentBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoaderButton btnShareLiveLocation, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight, @NonNull AppCompatImageView imgLive,
      @NonNull AppCompatTextView txtHeader, @NonNull AppCompatTextView txtSubHeader) {
    this.rootView = rootView;
    this.btnShareLiveLocation = btnShareLiveLocation;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.imgLive = imgLive;
    this.txtHeader = txtHeader;
    this.txtSubHeader = txtSubHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveLocationConsentBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root; attaching, if requested,
    // happens below and then requires a non-null parent.
    View root = inflater.inflate(R.layout.live_location_consent_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveLocationConsentBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the ID of the current lookup, so the throw below reports exactly the first one
    // missing; if only img_live is absent, the message names img_live.
    int id;
    missingId: {
      id = R.id.btn_share_live_location;
      LoaderButton btnShareLiveLocation = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (btnShareLiveLocation == null) {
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

      id = R.id.img_live;
      AppCompatImageView imgLive = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (imgLive == null) {
        break missingId;
      }

      id = R.id.txt_header;
      AppCompatTextView txtHeader = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      id = R.id.txt_sub_header;
      AppCompatTextView txtSubHeader = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (txtSubHeader == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a ConstraintLayout throws ClassCastException
      // only when all six children exist.
      return new LiveLocationConsentBottomSheetBinding((ConstraintLayout) rootView,
          btnShareLiveLocation, guidelineLeft, guidelineRight, imgLive, txtHeader, txtSubHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
