/*
 * Binds a trip info layout with a ConstraintLayout root and five required children: three text
 * views and two icons. The class takes an already inflated view through bind, which looks up the
 * five ids in order and throws NullPointerException naming the first absent one. getRoot then
 * returns the view bind was given.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.R;

public final class TripInfoBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView infoText;

  @NonNull
  public final AppCompatImageView leadingIcon;

  @NonNull
  public final AppCompatImageView trailingIcon;

  @NonNull
  public final AppCompatTextView infoTitle;

  @NonNull
  public final AppCompatTextView infoSubtitle;

  /**
   * Only bind calls this, with five views already checked for null.
   */
  private TripInfoBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView infoText,
      @NonNull AppCompatImageView leadingIcon, @NonNull AppCompatImageView trailingIcon,
      @NonNull AppCompatTextView infoTitle, @NonNull AppCompatTextView infoSubtitle) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.infoTitle = infoTitle;
    this.infoSubtitle = infoSubtitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // For instance, if info_text, leading_icon and trailing_icon resolve but info_title does not,
    // id is R.id.info_title at the break and info_subtitle is never searched.
    missingId: {
      id = R.id.info_text;
      AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.leading_icon;
      AppCompatImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = R.id.trailing_icon;
      AppCompatImageView trailingIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailingIcon == null) {
        break missingId;
      }

      id = R.id.info_title;
      AppCompatTextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.info_subtitle;
      AppCompatTextView infoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (infoSubtitle == null) {
        break missingId;
      }

      // The root's own type is checked only here, after the five lookups; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new TripInfoBinding((ConstraintLayout) rootView, infoText, leadingIcon, trailingIcon,
          infoTitle, infoSubtitle);
    }
    // getResourceName converts the failing id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
