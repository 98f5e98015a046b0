/*
 * Binds a list row made of an image, a main text, a subtext, an action arrow and a divider, placed
 * against left and top guidelines in a ConstraintLayout. The layout can be inflated through either
 * inflate overload, or an existing root can be passed to bind. bind resolves seven ids in a fixed
 * order. The first absent one ends the search with a NullPointerException naming that id.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class MultiTenantBottomSheetItemBinding {
  /**
   * Only getRoot reads this field; it returns the exact root passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final AppCompatImageView itemActionArrow;

  /**
   * Typed as plain View, so the divider can be any view class without failing the lookup.
   */
  @NonNull
  public final View itemDivider;

  @NonNull
  public final AppCompatImageView itemImage;

  @NonNull
  public final AppCompatTextView itemSubtext;

  @NonNull
  public final AppCompatTextView itemText;

  private MultiTenantBottomSheetItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineTop,
      @NonNull AppCompatImageView itemActionArrow, @NonNull View itemDivider,
      @NonNull AppCompatImageView itemImage, @NonNull AppCompatTextView itemSubtext,
      @NonNull AppCompatTextView itemText) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineTop = guidelineTop;
    this.itemActionArrow = itemActionArrow;
    this.itemDivider = itemDivider;
    this.itemImage = itemImage;
    this.itemSubtext = itemSubtext;
    this.itemText = itemText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiTenantBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Single-argument form. It passes a null parent and false, so the row is neither attached nor
    // given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiTenantBottomSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays with this method rather than the inflater. parent may be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.multi_tenant_bottom_sheet_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in alphabetical id order, so the reported id is the first missing one in that
   * order, not in screen order. Every typed assignment also casts the found view, so a wrong class
   * fails with ClassCastException.
   */
  @NonNull
  public static MultiTenantBottomSheetItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      // The two guidelines come first. A row missing both reports guideline_left, because the
      // block breaks before guideline_top is tried.
      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.item_action_arrow;
      AppCompatImageView itemActionArrow = ViewBindings.findChildViewById(rootView, id);
      if (itemActionArrow == null) {
        break missingId;
      }

      // item_divider is accepted whatever its view class, because the local is typed as View.
      id = R.id.item_divider;
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.item_image;
      AppCompatImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_subtext;
      AppCompatTextView itemSubtext = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtext == null) {
        break missingId;
      }

      id = R.id.item_text;
      AppCompatTextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise this cast fails after all seven lookups
      // have passed.
      return new MultiTenantBottomSheetItemBinding((ConstraintLayout) rootView, guidelineLeft,
          guidelineTop, itemActionArrow, itemDivider, itemImage, itemSubtext, itemText);
    }
    // id still holds the failed lookup's value, and getResourceName turns it into a readable
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
