/*
 * Binds a view whose root is a LinearLayout containing a no_internet_txt text view; there is no
 * inflate, so callers must pass a view already built from the layout.
 */
package com.lorvinor.customer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class NoInternetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView noInternetText;

  private NoInternetBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView noInternetText) {
    this.rootView = rootView;
    this.noInternetText = noInternetText;
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.no_internet_txt;
      AppCompatTextView noInternetText = ViewBindings.findChildViewById(rootView, id);
      if (noInternetText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, and only the single text view is checked
      // before the binding is created.
      return new NoInternetBinding((LinearLayout) rootView, noInternetText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
