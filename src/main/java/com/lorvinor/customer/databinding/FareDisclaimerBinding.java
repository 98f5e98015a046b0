/*
 * Inflates the fare disclaimer layout and resolves twelve required child views, four of them
 * ConstraintLayout guidelines, into public final fields. Both inflate overloads end in bind. bind
 * looks each child up by id beneath the root and builds the binding only when all of them are
 * found; otherwise it throws and names the first missing id. The root must be a ConstraintLayout
 * because bind casts it.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class FareDisclaimerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton fareCtaBtn;

  @NonNull
  public final LinearLayout fareDescLayout;

  @NonNull
  public final AppCompatTextView fareDescOne;

  @NonNull
  public final AppCompatTextView fareDescTwo;

  @NonNull
  public final AppCompatImageView fareDiscImg;

  @NonNull
  public final AppCompatTextView fareDiscTitle;

  @NonNull
  public final AppCompatTextView fareOne;

  @NonNull
  public final AppCompatTextView fareTwo;

  @NonNull
  public final Guideline guidlineBottom;

  @NonNull
  public final Guideline guidlineEnd;

  @NonNull
  public final Guideline guidlineStart;

  @NonNull
  public final Guideline guidlineTop;

  private FareDisclaimerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton fareCtaBtn, @NonNull LinearLayout fareDescLayout,
      @NonNull AppCompatTextView fareDescOne, @NonNull AppCompatTextView fareDescTwo,
      @NonNull AppCompatImageView fareDiscImg, @NonNull AppCompatTextView fareDiscTitle,
      @NonNull AppCompatTextView fareOne, @NonNull AppCompatTextView fareTwo,
      @NonNull Guideline guidlineBottom, @NonNull Guideline guidlineEnd,
      @NonNull Guideline guidlineStart, @NonNull Guideline guidlineTop) {
    this.rootView = rootView;
    this.fareCtaBtn = fareCtaBtn;
    this.fareDescLayout = fareDescLayout;
    this.fareDescOne = fareDescOne;
    this.fareDescTwo = fareDescTwo;
    this.fareDiscImg = fareDiscImg;
    this.fareDiscTitle = fareDiscTitle;
    this.fareOne = fareOne;
    this.fareTwo = fareTwo;
    this.guidlineBottom = guidlineBottom;
    this.guidlineEnd = guidlineEnd;
    this.guidlineStart = guidlineStart;
    this.guidlineTop = guidlineTop;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the XML root's layout parameters are not resolved against any
   * container. The view stays detached for the caller to add.
   */
  @NonNull
  public static FareDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FareDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the layout root itself, which bind needs. If attachment is
    // requested, it happens next through addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fare_disclaimer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FareDisclaimerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first failure. Suppose fare_cta_btn and
    // fare_desc_layout are found but fare_desc_one is not. Then id holds R.id.fare_desc_one when
    // the break reaches the throw, so the message names that view and no later views are searched.
    missingId: {
      id = R.id.fare_cta_btn;
      // findChildViewById searches the views beneath rootView for the id and returns null when
      // none matches. The result is cast to the declared type, so a view with the right id but a
      // different class throws ClassCastException here instead of reaching the null check.
      AppCompatButton fareCtaBtn = ViewBindings.findChildViewById(rootView, id);
      if (fareCtaBtn == null) {
        break missingId;
      }

      id = R.id.fare_desc_layout;
      LinearLayout fareDescLayout = ViewBindings.findChildViewById(rootView, id);
      if (fareDescLayout == null) {
        break missingId;
      }

      id = R.id.fare_desc_one;
      AppCompatTextView fareDescOne = ViewBindings.findChildViewById(rootView, id);
      if (fareDescOne == null) {
        break missingId;
      }

      id = R.id.fare_desc_two;
      AppCompatTextView fareDescTwo = ViewBindings.findChildViewById(rootView, id);
      if (fareDescTwo == null) {
        break missingId;
      }

      id = R.id.fare_disc_img;
      AppCompatImageView fareDiscImg = ViewBindings.findChildViewById(rootView, id);
      if (fareDiscImg == null) {
        break missingId;
      }

      id = R.id.fare_disc_title;
      AppCompatTextView fareDiscTitle = ViewBindings.findChildViewById(rootView, id);
      if (fareDiscTitle == null) {
        break missingId;
      }

      id = R.id.fare_one;
      AppCompatTextView fareOne = ViewBindings.findChildViewById(rootView, id);
      if (fareOne == null) {
        break missingId;
      }

      id = R.id.fare_two;
      AppCompatTextView fareTwo = ViewBindings.findChildViewById(rootView, id);
      if (fareTwo == null) {
        break missingId;
      }

      id = R.id.guidline_bottom;
      Guideline guidlineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidlineBottom == null) {
        break missingId;
      }

      id = R.id.guidline_end;
      Guideline guidlineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidlineEnd == null) {
        break missingId;
      }

      id = R.id.guidline_start;
      Guideline guidlineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidlineStart == null) {
        break missingId;
      }

      id = R.id.guidline_top;
      Guideline guidlineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidlineTop == null) {
        break missingId;
      }

      // This line is reached only after every lookup has succeeded, so each argument is non-null
      // as the fields require. The root cast fails if the layout root is not a ConstraintLayout.
      return new FareDisclaimerBinding((ConstraintLayout) rootView, fareCtaBtn, fareDescLayout,
          fareDescOne, fareDescTwo, fareDiscImg, fareDiscTitle, fareOne, fareTwo, guidlineBottom,
          guidlineEnd, guidlineStart, guidlineTop);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
