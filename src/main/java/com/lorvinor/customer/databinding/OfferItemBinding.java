/*
 * Binds an offer row with a brand image, a description text and an arrow, inside a
 * ConstraintLayout root. The only inflate overload takes a parent and an attach flag, and passes
 * the result to bind. bind looks up three ids and also exposes the root itself as offerLayout.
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

public final class OfferItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final AppCompatImageView brandImage;

  /**
   * Set in bind to the root view itself, not found by id, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout offerLayout;

  @NonNull
  public final AppCompatTextView description;

  private OfferItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView arrow,
      @NonNull AppCompatImageView brandImage, @NonNull ConstraintLayout offerLayout,
      @NonNull AppCompatTextView description) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.brandImage = brandImage;
    this.offerLayout = offerLayout;
    this.description = description;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Field names differ from the layout ids; arrow, for example, comes from img_arrow. The
    // inflater never attaches the row; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.offers_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfferItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.img_arrow;
      AppCompatImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.img_offer_brand;
      AppCompatImageView brandImage = ViewBindings.findChildViewById(rootView, id);
      if (brandImage == null) {
        break missingId;
      }

      // The cast happens between lookups, so a non-ConstraintLayout root throws ClassCastException
      // after the two image lookups and before txt_offer_desc is checked.
      ConstraintLayout offerLayout = (ConstraintLayout) rootView;

      id = R.id.txt_offer_desc;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // The root goes in twice: once as the private root and once as offerLayout.
      return new OfferItemBinding((ConstraintLayout) rootView, arrow, brandImage, offerLayout,
          description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
