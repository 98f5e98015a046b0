/*
 * Binds the direction bottom sheet's header, sub-header, landmark list, scroll view, footer and
 * confirm views to typed fields. It can inflate the layout or wrap a root that already exists. All
 * paths reach bind, which looks up eight ids in order and fails at the first missing one. The root
 * itself is exposed three times: through getRoot, the public rootView field and the layout field.
 * All three hold the same ConstraintLayout instance.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class DirectionBottomSheetBinding {
  /**
   * Backs getRoot. The public rootView field needs a different name, so this one carries a
   * trailing underscore.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  /**
   * The layout's root, the same object as getRoot().
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView confirmBtn;

  @NonNull
  public final AppCompatImageView footerImg;

  @NonNull
  public final AppCompatTextView footerTxt;

  @NonNull
  public final AppCompatTextView headerTxt;

  @NonNull
  public final RecyclerView landmarkList;

  /**
   * Not looked up by id. bind fills it with the root view itself, so it can never trigger the
   * missing-view error.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AppCompatImageView subHeaderImg;

  @NonNull
  public final AppCompatTextView subHeaderTxt;

  private DirectionBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView confirmBtn, @NonNull AppCompatImageView footerImg,
      @NonNull AppCompatTextView footerTxt, @NonNull AppCompatTextView headerTxt,
      @NonNull RecyclerView landmarkList, @NonNull ConstraintLayout layout,
      @NonNull NestedScrollView scrollView, @NonNull AppCompatImageView subHeaderImg,
      @NonNull AppCompatTextView subHeaderTxt) {
    // The same constructor argument goes into both root fields, so getRoot() == rootView always
    // holds.
    this.rootView_ = rootView;
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.footerImg = footerImg;
    this.footerTxt = footerTxt;
    this.headerTxt = headerTxt;
    this.landmarkList = landmarkList;
    this.layout = layout;
    this.scrollView = scrollView;
    this.subHeaderImg = subHeaderImg;
    this.subHeaderTxt = subHeaderTxt;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DirectionBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the inflated root gets no parent-derived layout params and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so the inflater never attaches the view. Attaching is done
    // below, and only when asked for, which needs a non-null parent.
    View root = inflater.inflate(R.layout.direction_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectionBottomSheetBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.confirm_btn;
      AppCompatTextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.footer_img;
      AppCompatImageView footerImg = ViewBindings.findChildViewById(rootView, id);
      if (footerImg == null) {
        break missingId;
      }

      id = R.id.footer_txt;
      AppCompatTextView footerTxt = ViewBindings.findChildViewById(rootView, id);
      if (footerTxt == null) {
        break missingId;
      }

      id = R.id.header_txt;
      AppCompatTextView headerTxt = ViewBindings.findChildViewById(rootView, id);
      if (headerTxt == null) {
        break missingId;
      }

      id = R.id.landmark_list;
      RecyclerView landmarkList = ViewBindings.findChildViewById(rootView, id);
      if (landmarkList == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, partway through. The
      // first five lookups have then run, and the remaining three never do.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      // From here on the lookups work as before. A missing scroll_view, for example, leaves id at
      // R.id.scroll_view for the error message.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.sub_header_img;
      AppCompatImageView subHeaderImg = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderImg == null) {
        break missingId;
      }

      id = R.id.sub_header_txt;
      AppCompatTextView subHeaderTxt = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderTxt == null) {
        break missingId;
      }

      // The root is passed once, but the layout argument is the same object, so layout, rootView
      // and rootView_ all end up identical.
      return new DirectionBottomSheetBinding((ConstraintLayout) rootView, confirmBtn, footerImg,
          footerTxt, headerTxt, landmarkList, layout, scrollView, subHeaderImg, subHeaderTxt);
    }
    // Reached only through a break. id then names the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
