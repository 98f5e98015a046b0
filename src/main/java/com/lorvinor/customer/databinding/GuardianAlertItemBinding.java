/*
 * Binds the guardian_alert_item_list layout: one image and one label found under a
 * ConstraintLayout root. The inflate overloads create the tree and call bind. bind looks up both
 * children in order and throws a NullPointerException naming the first id it cannot find.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class GuardianAlertItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the view with id imageView. The field name and the layout id differ, so look for
   * imageView, not itemImage, in the layout.
   */
  @NonNull
  public final AppCompatImageView itemImage;

  /**
   * Filled from the view with id itemText.
   */
  @NonNull
  public final AppCompatTextView itemLabel;

  private GuardianAlertItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView itemImage, @NonNull AppCompatTextView itemLabel) {
    this.rootView = rootView;
    this.itemImage = itemImage;
    this.itemLabel = itemLabel;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuardianAlertItemBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first child view that is missing.
    missingId: {
      // Checked before itemText, so when both are absent the error names imageView.
      id = R.id.imageView;
      AppCompatImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemText;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      return new GuardianAlertItemBinding((ConstraintLayout) rootView, itemImage, itemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static GuardianAlertItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no layout parameters from a parent and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuardianAlertItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.guardian_alert_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
