/*
 * Binds a card built on a ConstraintLayout with start and end Guidelines, a title, an icon, a
 * details LinearLayout, and primary and secondary texts. Two inflate overloads create the layout.
 * The one-argument form delegates to the three-argument form with no parent, and both end in bind.
 * bind looks up the seven children in a fixed order and breaks to an error path on the first null.
 * Only then does it cast the root and build the binding.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public final class GuidelineCardBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final AppCompatTextView secondaryText;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final AppCompatTextView primaryText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Guidelines are looked up and held like any other child, so removing one from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline endGuideline;

  private GuidelineCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline startGuideline, @NonNull Guideline endGuideline,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatImageView iconImage,
      @NonNull LinearLayout detailsLayout, @NonNull AppCompatTextView primaryText,
      @NonNull AppCompatTextView secondaryText) {
    this.rootView = rootView;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.titleText = titleText;
    this.iconImage = iconImage;
    this.detailsLayout = detailsLayout;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and no attach, the inflated root gets no layout params from a parent. The
   * caller must add it to a container later.
   */
  @NonNull
  public static GuidelineCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidelineCardBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false returns the inflated root itself and gives it layout params
    // generated by the parent. The addView below does the attaching instead.
    View root = inflater.inflate(LayoutIds.guidelineCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidelineCardBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup breaks out here when it finds nothing, leaving id set to the view that was
    // missing.
    missingId: {
      id = ViewIds.panelStartGuideline;
      Guideline startGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = ViewIds.panelEndGuideline;
      Guideline endGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = ViewIds.panelTitle;
      AppCompatTextView titleText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Uses the iconImage id that TitleImageBinding also uses. Here the cast requires the view to
      // be an AppCompatImageView.
      id = ViewIds.iconImage;
      AppCompatImageView iconImage =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.panelDetails;
      LinearLayout detailsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = ViewIds.panelPrimaryText;
      AppCompatTextView primaryText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ViewIds.panelSecondaryText;
      AppCompatTextView secondaryText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      return new GuidelineCardBinding((ConstraintLayout) rootView, startGuideline, endGuideline,
          titleText, iconImage, detailsLayout, primaryText, secondaryText);
    }
    // Builds the NullPointerException message from the resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
