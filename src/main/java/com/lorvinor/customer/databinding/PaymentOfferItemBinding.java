/*
 * Binds an offer row from the item_payment_offer layout, which holds an icon, a text and a layout
 * view. inflate builds the row and can add it to a parent, then passes the root to bind. bind
 * null-checks each child, so the binding is complete or an exception names the first absent id.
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

public final class PaymentOfferItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView offerIcon;

  /**
   * Typed as plain View, so the offer_layout lookup fails only when the view is absent, never
   * because of its class.
   */
  @NonNull
  public final View offerLayout;

  @NonNull
  public final AppCompatTextView offerText;

  private PaymentOfferItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView offerIcon, @NonNull View offerLayout,
      @NonNull AppCompatTextView offerText) {
    this.rootView = rootView;
    this.offerIcon = offerIcon;
    this.offerLayout = offerLayout;
    this.offerText = offerText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentOfferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentOfferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the row root, not the parent; when
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_payment_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentOfferItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.offer_icon;
      AppCompatImageView offerIcon = ViewBindings.findChildViewById(rootView, id);
      if (offerIcon == null) {
        break missingId;
      }

      id = R.id.offer_layout;
      View offerLayout = ViewBindings.findChildViewById(rootView, id);
      if (offerLayout == null) {
        break missingId;
      }

      id = R.id.offer_text;
      AppCompatTextView offerText = ViewBindings.findChildViewById(rootView, id);
      if (offerText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast to succeed.
      return new PaymentOfferItemBinding((ConstraintLayout) rootView, offerIcon, offerLayout,
          offerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookup order is icon, layout, text, so a row missing both icon and text reports only
    // offer_icon.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
