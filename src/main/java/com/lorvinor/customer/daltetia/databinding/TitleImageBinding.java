/*
 * Holds typed views for a title with an image and left and right texts in a ConstraintLayout root.
 * inflate creates the layout, attaches it by hand when asked, and binds it. bind finds the four
 * children by id in order and throws for the first id with no match.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public final class TitleImageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final TextView titleText;

  private TitleImageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull ImageView iconImage, @NonNull TextView leftText, @NonNull TextView rightText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.leftText = leftText;
    this.rightText = rightText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleImageBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the inflated root rather than the parent, which is what bind
    // needs. The parent still provides layout params.
    View root = inflater.inflate(LayoutIds.titleImage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleImageBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks to the error path below, and id keeps the value that failed.
    missingId: {
      id = ViewIds.imageTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The iconImage id is shared with GuidelineCardBinding. Here the cast only requires the view
      // to be an ImageView.
      id = ViewIds.iconImage;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.imageLeftText;
      TextView leftText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = ViewIds.imageRightText;
      TextView rightText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed.
      return new TitleImageBinding((ConstraintLayout) rootView, titleText, iconImage, leftText,
          rightText);
    }
    // The message carries the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
