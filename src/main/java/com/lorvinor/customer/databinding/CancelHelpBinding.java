/*
 * Wraps an already inflated view whose root is a ConstraintLayout and holds its two child
 * ConstraintLayouts, cancelLayout and helpLayout. bind looks each one up by resource ID, in that
 * order, and throws a NullPointerException naming the first one it cannot find.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class CancelHelpBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cancelLayout;

  @NonNull
  public final ConstraintLayout helpLayout;

  private CancelHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cancelLayout, @NonNull ConstraintLayout helpLayout) {
    this.rootView = rootView;
    this.cancelLayout = cancelLayout;
    this.helpLayout = helpLayout;
  }

  @NonNull
  public static CancelHelpBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Success returns from inside this block, so the code after it runs only after a break.
    // Because id is set just before each lookup, it then holds the ID whose lookup gave null.
    missingId: {
      id = R.id.cancelLayout;
      ConstraintLayout cancelLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelLayout == null) {
        break missingId;
      }

      id = R.id.helpLayout;
      ConstraintLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      return new CancelHelpBinding((ConstraintLayout) rootView, cancelLayout, helpLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
