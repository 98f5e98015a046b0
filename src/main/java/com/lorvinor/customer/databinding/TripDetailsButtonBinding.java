/*
 * Wraps an existing view holding the trip_details_button text view under a ConstraintLayout root;
 * bind is the only way to create an instance, since there is no inflate or getRoot.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class TripDetailsButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tripDetailsButton;

  private TripDetailsButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tripDetailsButton) {
    this.rootView = rootView;
    this.tripDetailsButton = tripDetailsButton;
  }

  @NonNull
  public static TripDetailsButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.trip_details_button;
      // If the button is absent, the break skips the constructor and the message below names
      // trip_details_button through getResourceName.
      AppCompatTextView tripDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (tripDetailsButton == null) {
        break missingId;
      }

      return new TripDetailsButtonBinding((ConstraintLayout) rootView, tripDetailsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
