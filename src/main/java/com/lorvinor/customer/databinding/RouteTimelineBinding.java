/*
 * Inflates or binds the shared_route_timeline_view layout and exposes nine of its children: an
 * image and its own ConstraintLayout container, title and subtitle text views, a guideline and
 * four plain views paired as top and bottom. bind resolves them in a fixed order inside the
 * labeled block missingId, setting id before each lookup so the first one missing is reported by
 * resource name. The root is cast to ConstraintLayout only after all nine children were found, so
 * a root of another type then throws ClassCastException.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class RouteTimelineBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.guideline_bottom, not from an id named guideline.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * timelineBottomView and timelineTopView come from the timeline_hori_view_* ids, while
   * timelineVertBottom and timelineVertTop come from timeline_vert_view_*; keep the two pairs
   * apart when editing the layout.
   */
  @NonNull
  public final View timelineBottomView;

  @NonNull
  public final View timelineTopView;

  @NonNull
  public final AppCompatImageView timelineImage;

  /**
   * A ConstraintLayout nested inside the root and separate from rootView; it is looked up by id
   * like any other child.
   */
  @NonNull
  public final ConstraintLayout timelineImageLayout;

  @NonNull
  public final AppCompatTextView timelineSubTitle;

  @NonNull
  public final AppCompatTextView timelineTitle;

  @NonNull
  public final View timelineVertBottom;

  @NonNull
  public final View timelineVertTop;

  private RouteTimelineBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline,
      @NonNull View timelineBottomView, @NonNull View timelineTopView,
      @NonNull AppCompatImageView timelineImage, @NonNull ConstraintLayout timelineImageLayout,
      @NonNull AppCompatTextView timelineSubTitle, @NonNull AppCompatTextView timelineTitle,
      @NonNull View timelineVertBottom, @NonNull View timelineVertTop) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.timelineBottomView = timelineBottomView;
    this.timelineTopView = timelineTopView;
    this.timelineImage = timelineImage;
    this.timelineImageLayout = timelineImageLayout;
    this.timelineSubTitle = timelineSubTitle;
    this.timelineTitle = timelineTitle;
    this.timelineVertBottom = timelineVertBottom;
    this.timelineVertTop = timelineVertTop;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteTimelineBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches with addView afterwards so bind always receives this layout's
    // root; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.shared_route_timeline_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteTimelineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order and the first null breaks out with id naming that view, so a
      // missing timeline_imv is the one reported even when views checked after it are also
      // missing.
      id = R.id.guideline_bottom;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.timeline_hori_view_bottom;
      View timelineBottomView = ViewBindings.findChildViewById(rootView, id);
      if (timelineBottomView == null) {
        break missingId;
      }

      id = R.id.timeline_hori_view_top;
      View timelineTopView = ViewBindings.findChildViewById(rootView, id);
      if (timelineTopView == null) {
        break missingId;
      }

      id = R.id.timeline_imv;
      AppCompatImageView timelineImage = ViewBindings.findChildViewById(rootView, id);
      if (timelineImage == null) {
        break missingId;
      }

      id = R.id.timeline_imv_layout;
      ConstraintLayout timelineImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineImageLayout == null) {
        break missingId;
      }

      id = R.id.timeline_sub_title_txv;
      AppCompatTextView timelineSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (timelineSubTitle == null) {
        break missingId;
      }

      id = R.id.timeline_title_txv;
      AppCompatTextView timelineTitle = ViewBindings.findChildViewById(rootView, id);
      if (timelineTitle == null) {
        break missingId;
      }

      id = R.id.timeline_vert_view_bottom;
      View timelineVertBottom = ViewBindings.findChildViewById(rootView, id);
      if (timelineVertBottom == null) {
        break missingId;
      }

      id = R.id.timeline_vert_view_top;
      View timelineVertTop = ViewBindings.findChildViewById(rootView, id);
      if (timelineVertTop == null) {
        break missingId;
      }

      return new RouteTimelineBinding((ConstraintLayout) rootView, guideline, timelineBottomView,
          timelineTopView, timelineImage, timelineImageLayout, timelineSubTitle, timelineTitle,
          timelineVertBottom, timelineVertTop);
    }
    // getResourceName gives the id in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
