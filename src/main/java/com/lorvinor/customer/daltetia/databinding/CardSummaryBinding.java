/*
 * Holds typed references to the views of a summary card whose root is a ConstraintLayout, so
 * callers do not repeat lookups. The caller supplies an already inflated root to bind. bind walks
 * a fixed list of view ids and stops at the first one absent from the root's subtree, throwing
 * with that id's resource name. The two included sections are passed to TripInfoBinding.bind and
 * IncludedRowBinding.bind and kept as nested bindings.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.ViewIds;

public final class CardSummaryBinding {
  /**
   * The same object as contentLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final IncludedRowBinding includedFooter;

  @NonNull
  public final TripInfoBinding includedContent;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final View middleDivider;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View topDivider;

  @NonNull
  public final TextView valueText;

  /**
   * Private, so instances come only from bind, which has already null-checked every looked-up
   * argument. Parameters arrive in a different order from the field declarations, so match them by
   * name when editing.
   */
  private CardSummaryBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomDivider,
      @NonNull View middleDivider, @NonNull View topDivider,
      @NonNull TripInfoBinding includedContent, @NonNull TextView subtitleText,
      @NonNull IncludedRowBinding includedFooter, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView titleText, @NonNull TextView valueText,
      @NonNull LinearLayout detailsLayout) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.middleDivider = middleDivider;
    this.topDivider = topDivider;
    this.includedContent = includedContent;
    this.subtitleText = subtitleText;
    this.includedFooter = includedFooter;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.valueText = valueText;
    this.detailsLayout = detailsLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardSummaryBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Labelled block: each failed lookup breaks out to the error path below. A fully successful
    // pass returns from inside the block and never reaches that path.
    missingId: {
      id = ViewIds.summaryBottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = ViewIds.summaryMiddleDivider;
      View middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = ViewIds.summaryTopDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = ViewIds.summaryIncludedContent;
      View includedContent = ViewBindings.findChildViewById(rootView, id);
      if (includedContent == null) {
        break missingId;
      }
      // Because the include is bound at this point, any failure inside TripInfoBinding.bind
      // propagates before the later ids here are checked.
      TripInfoBinding binding_includedContent = TripInfoBinding.bind(includedContent);

      id = ViewIds.labelText;
      // This is the same id that TitleIconBinding uses for its label. The cast throws
      // ClassCastException if the view under that id is not a TextView.
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.summaryIncludedFooter;
      View includedFooter = ViewBindings.findChildViewById(rootView, id);
      if (includedFooter == null) {
        break missingId;
      }
      IncludedRowBinding binding_includedFooter = IncludedRowBinding.bind(includedFooter);

      // The root itself is taken as the content layout rather than looked up. A root that is not a
      // ConstraintLayout therefore fails here with ClassCastException before the remaining ids are
      // checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = ViewIds.summaryTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.summaryValue;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.summaryDetails;
      LinearLayout detailsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      // contentLayout is passed twice, as the root and as the public field, so getRoot() and
      // contentLayout return the same view.
      return new CardSummaryBinding(contentLayout, bottomDivider, middleDivider, topDivider,
          binding_includedContent, subtitleText, binding_includedFooter, contentLayout,
          titleText, valueText, detailsLayout);
    }
    // Reached only through a break. getResourceName turns the stored id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
