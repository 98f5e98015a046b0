/*
 * Binds the ride summary layout: a ConstraintLayout root holding eleven required views. These are
 * text views, icons, a shapeable avatar image, nested ConstraintLayout rows and a constraint
 * Barrier. The inflate overloads create the layout and pass its root to bind, which also serves
 * callers that inflated the view another way. bind looks each id up in declaration order and
 * either returns a binding with every reference set or throws for the first absent view, so
 * callers may use any field without a null check.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.lorvinor.customer.daltetia.R;

public final class RideSummaryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper, yet it is looked up by id like the visible views, so
   * the layout must declare it as content_barrier.
   */
  @NonNull
  public final Barrier contentBarrier;

  @NonNull
  public final AppCompatTextView topText;

  @NonNull
  public final ShapeableImageView avatarImage;

  /**
   * avatar_image and avatar_container are separate lookups from the root, so bind does not check
   * how the two are arranged relative to each other.
   */
  @NonNull
  public final ConstraintLayout avatarContainer;

  @NonNull
  public final AppCompatTextView summaryText;

  @NonNull
  public final ConstraintLayout summaryRow;

  @NonNull
  public final AppCompatImageView summaryIcon;

  @NonNull
  public final ConstraintLayout detailsRow;

  @NonNull
  public final AppCompatTextView detailsText;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatTextView itemLabel;

  /**
   * Called only by bind, after each of the eleven views passed the null check.
   */
  private RideSummaryBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier contentBarrier,
      @NonNull AppCompatTextView topText, @NonNull ShapeableImageView avatarImage,
      @NonNull ConstraintLayout avatarContainer, @NonNull AppCompatTextView summaryText,
      @NonNull ConstraintLayout summaryRow, @NonNull AppCompatImageView summaryIcon,
      @NonNull ConstraintLayout detailsRow, @NonNull AppCompatTextView detailsText,
      @NonNull AppCompatImageView endIcon, @NonNull AppCompatTextView itemLabel) {
    this.rootView = rootView;
    this.contentBarrier = contentBarrier;
    this.topText = topText;
    this.avatarImage = avatarImage;
    this.avatarContainer = avatarContainer;
    this.summaryText = summaryText;
    this.summaryRow = summaryRow;
    this.summaryIcon = summaryIcon;
    this.detailsRow = detailsRow;
    this.detailsText = detailsText;
    this.endIcon = endIcon;
    this.itemLabel = itemLabel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RideSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container supplies layout params and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RideSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root, which bind casts to
    // ConstraintLayout. With attachToParent true the root is added afterwards, so parent must not
    // be null then.
    View root = inflater.inflate(R.layout.ride_summary_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RideSummaryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // Traced case: with content_barrier, top_text and avatar_image present but avatar_container
    // absent, id holds R.id.avatar_container at the break. The remaining seven lookups are skipped
    // and the message names that resource.
    missingId: {
      id = R.id.content_barrier;
      Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contentBarrier == null) {
        break missingId;
      }

      id = R.id.top_text;
      AppCompatTextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.avatar_image;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.avatar_container;
      ConstraintLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.summary_text;
      AppCompatTextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.summary_row;
      ConstraintLayout summaryRow = ViewBindings.findChildViewById(rootView, id);
      if (summaryRow == null) {
        break missingId;
      }

      id = R.id.summary_icon;
      AppCompatImageView summaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (summaryIcon == null) {
        break missingId;
      }

      id = R.id.details_row;
      ConstraintLayout detailsRow = ViewBindings.findChildViewById(rootView, id);
      if (detailsRow == null) {
        break missingId;
      }

      id = R.id.details_text;
      AppCompatTextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      id = R.id.end_icon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.item_label;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; otherwise the cast throws ClassCastException
      // even though all children were found.
      return new RideSummaryBinding((ConstraintLayout) rootView, contentBarrier, topText,
          avatarImage, avatarContainer, summaryText, summaryRow, summaryIcon, detailsRow,
          detailsText, endIcon, itemLabel);
    }
    // getResourceName gives the package-qualified name, so the message identifies the absent view
    // by name rather than by integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
