/*
 * Binds a row holding a title, a details layout, an icon and a value within a ConstraintLayout
 * root; CardSummaryBinding uses it for its included footer. Only bind is offered. It takes an
 * existing root, resolves the four children by id in order, and throws for the first one missing.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.ViewIds;

public final class IncludedRowBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout once all children are found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView valueText;

  private IncludedRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView titleText, @NonNull LinearLayout detailsLayout,
      @NonNull AppCompatImageView iconImage, @NonNull AppCompatTextView valueText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.detailsLayout = detailsLayout;
    this.iconImage = iconImage;
    this.valueText = valueText;
  }

  @NonNull
  public static IncludedRowBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks to the error path, with id left at that view's id.
    missingId: {
      id = ViewIds.rowTitle;
      AppCompatTextView titleText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.rowDetails;
      LinearLayout detailsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = ViewIds.rowIcon;
      AppCompatImageView iconImage =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.rowValue;
      AppCompatTextView valueText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The root cast happens last, so a missing child is reported before a wrong root type.
      return new IncludedRowBinding((ConstraintLayout) rootView, titleText, detailsLayout,
          iconImage, valueText);
    }
    // getResourceName converts the failing id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
