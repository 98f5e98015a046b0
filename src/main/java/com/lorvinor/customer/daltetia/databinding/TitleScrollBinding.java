/*
 * Binds a title, a details LinearLayout and an ObservableHorizontalScrollView inside a
 * ConstraintLayout root, which is also exposed as containerLayout. bind takes an already inflated
 * root and resolves the children by id in a fixed order. It throws with the name of the first one
 * absent.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.ViewIds;

import daltetia.cards.ObservableHorizontalScrollView;

public final class TitleScrollBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same view as the private root; bind uses the single root cast for both.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final ObservableHorizontalScrollView scrollView;

  @NonNull
  public final AppCompatTextView titleText;

  private TitleScrollBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView titleText, @NonNull LinearLayout detailsLayout,
      @NonNull ConstraintLayout containerLayout,
      @NonNull ObservableHorizontalScrollView scrollView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.detailsLayout = detailsLayout;
    this.containerLayout = containerLayout;
    this.scrollView = scrollView;
  }

  @NonNull
  public static TitleScrollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.scrollTitle;
      AppCompatTextView titleText =
          (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.scrollDetails;
      LinearLayout detailsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      // The root is taken, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here, before the scroll view lookup.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      // The cast requires the view under this id to be an ObservableHorizontalScrollView.
      id = ViewIds.horizontalScroll;
      ObservableHorizontalScrollView scrollView =
          (ObservableHorizontalScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new TitleScrollBinding(containerLayout, titleText, detailsLayout, containerLayout,
          scrollView);
    }
    // Reached only by a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
