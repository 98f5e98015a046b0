/*
 * Binds a row layout made of an icon and a label inside a ConstraintLayout root. The inflate
 * overloads create the row and call bind, which resolves row_icon and then row_label and throws
 * naming the first that is absent.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.R;

public final class ImageTextBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView rowIcon;

  /**
   * The same object as the private rootView; callers reach the row's root view through this field.
   */
  @NonNull
  public final ConstraintLayout rideRow;

  @NonNull
  public final AppCompatTextView rowLabel;

  private ImageTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView rowIcon, @NonNull ConstraintLayout rideRow,
      @NonNull AppCompatTextView rowLabel) {
    this.rootView = rootView;
    this.rowIcon = rowIcon;
    this.rideRow = rideRow;
    this.rowLabel = rowLabel;
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the row root for bind; attaching the row requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.image_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.row_icon;
      AppCompatImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A missing row_icon is reported before any type
      // check, while a root that is not a ConstraintLayout throws ClassCastException before
      // row_label is looked up.
      ConstraintLayout rideRow = (ConstraintLayout) rootView;

      id = R.id.row_label;
      AppCompatTextView rowLabel = ViewBindings.findChildViewById(rootView, id);
      if (rowLabel == null) {
        break missingId;
      }

      return new ImageTextBinding((ConstraintLayout) rootView, rowIcon, rideRow, rowLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
