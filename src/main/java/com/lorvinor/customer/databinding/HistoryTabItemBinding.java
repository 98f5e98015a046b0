/*
 * Inflates or binds a history tab item layout whose ConstraintLayout root holds an indicator image
 * and a title text view. Both inflate overloads end in bind, which looks up the two children by ID
 * in that order and throws a NullPointerException naming the first one it cannot find.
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
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class HistoryTabItemBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgIndicator;

  @NonNull
  public final AppCompatTextView title;

  private HistoryTabItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgIndicator, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.imgIndicator = imgIndicator;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflater nothing to resolve the root's layout parameters against.
    // Passing false keeps the addView branch from ever touching that null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so parent only supplies layout parameters here.
    // When attachToParent is true, parent must be non-null, because the root is then added to it
    // by addView before binding.
    View root = inflater.inflate(R.layout.history_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the same root whether or not it was attached, so both paths yield an equivalent
    // binding.
    return bind(root);
  }

  @NonNull
  public static HistoryTabItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.img_indicator;
      AppCompatImageView imgIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imgIndicator == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the inflated or given root to be a ConstraintLayout and throws
      // ClassCastException otherwise.
      return new HistoryTabItemBinding((ConstraintLayout) rootView, imgIndicator, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
