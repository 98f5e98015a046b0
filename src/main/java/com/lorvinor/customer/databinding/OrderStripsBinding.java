/*
 * Inflates or binds an order strips layout whose ConstraintLayout root contains a ViewPager2, a
 * WormDotsIndicator and an arrow image. Inflation funnels into bind, which fetches the three
 * children by ID in the order dots_indicator, tv_action_arrow, viewPager. It throws a
 * NullPointerException naming the first missing one. The binding only holds references; nothing
 * here links the indicator to the pager.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lorvinor.customer.R;
import com.lorvinor.viewpagerdotsindicator.WormDotsIndicator;

public final class OrderStripsBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WormDotsIndicator dotsIndicator;

  @NonNull
  public final AppCompatImageView tvActionArrow;

  @NonNull
  public final ViewPager2 viewPager;

  private OrderStripsBinding(@NonNull ConstraintLayout rootView,
      @NonNull WormDotsIndicator dotsIndicator, @NonNull AppCompatImageView tvActionArrow,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.dotsIndicator = dotsIndicator;
    this.tvActionArrow = tvActionArrow;
    this.viewPager = viewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderStripsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout parameters are not resolved against any container. The
    // false flag keeps the addView branch from using that null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderStripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so parent serves only for layout parameters. Attaching
    // is done by addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.order_strips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderStripsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.dots_indicator;
      WormDotsIndicator dotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dotsIndicator == null) {
        break missingId;
      }

      id = R.id.tv_action_arrow;
      AppCompatImageView tvActionArrow = ViewBindings.findChildViewById(rootView, id);
      if (tvActionArrow == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null. The cast assumes the root is a
      // ConstraintLayout and throws ClassCastException if it is not.
      return new OrderStripsBinding((ConstraintLayout) rootView, dotsIndicator, tvActionArrow,
          viewPager);
    }
    // For example, a root holding the dots indicator but no view with ID tv_action_arrow stops at
    // the second check, so the message ends with a name of the form package:id/tv_action_arrow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
