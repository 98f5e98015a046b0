/*
 * Binds a list row whose root is a ConstraintLayout, taking an already inflated view through bind.
 * bind looks up four children in order (list_content, list_item_container, list_icon, item_label)
 * and throws NullPointerException naming the first one that is absent.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.R;

public final class ListRowBinding {
  /**
   * Holds the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout listContent;

  /**
   * Found by id below the root, so it is a separate view from rootView even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout listItemContainer;

  @NonNull
  public final AppCompatImageView listIcon;

  @NonNull
  public final AppCompatTextView itemLabel;

  private ListRowBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout listContent,
      @NonNull ConstraintLayout listItemContainer, @NonNull AppCompatImageView listIcon,
      @NonNull AppCompatTextView itemLabel) {
    this.rootView = rootView;
    this.listContent = listContent;
    this.listItemContainer = listItemContainer;
    this.listIcon = listIcon;
    this.itemLabel = itemLabel;
  }

  @NonNull
  public static ListRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    // If list_content and list_item_container are found but list_icon is not, the block exits with
    // id set to R.id.list_icon and item_label is never searched.
    missingId: {
      id = R.id.list_content;
      LinearLayout listContent = ViewBindings.findChildViewById(rootView, id);
      if (listContent == null) {
        break missingId;
      }

      id = R.id.list_item_container;
      ConstraintLayout listItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (listItemContainer == null) {
        break missingId;
      }

      id = R.id.list_icon;
      AppCompatImageView listIcon = ViewBindings.findChildViewById(rootView, id);
      if (listIcon == null) {
        break missingId;
      }

      id = R.id.item_label;
      AppCompatTextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; a different root type throws
      // ClassCastException after all four children were found.
      return new ListRowBinding((ConstraintLayout) rootView, listContent, listItemContainer,
          listIcon, itemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
