/*
 * Holds references to the children of the fragment_upi_account_bottom_sheet layout: an action text
 * view, three guidelines and a RecyclerView. inflate builds the tree from that layout and hands
 * its root to bind. bind checks the five children by id in a fixed order and throws a
 * NullPointerException naming the first missing one. Otherwise it returns a holder whose getRoot
 * gives back the ConstraintLayout root.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class UpiAccountBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain TextView, so the view under action_button may be any TextView subclass.
   */
  @NonNull
  public final TextView actionButton;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final RecyclerView upiAccountRecyclerView;

  private UpiAccountBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView actionButton, @NonNull Guideline endGuideline,
      @NonNull Guideline startGuideline, @NonNull Guideline topGuideline,
      @NonNull RecyclerView upiAccountRecyclerView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.endGuideline = endGuideline;
    this.startGuideline = startGuideline;
    this.topGuideline = topGuideline;
    this.upiAccountRecyclerView = upiAccountRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpiAccountBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it is the one that returned null.
    int id;
    // Leaves the block with the id of the first child view that is missing.
    missingId: {
      id = R.id.action_button;
      TextView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.top_guideline;
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.upi_account_recycler_view;
      RecyclerView upiAccountRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (upiAccountRecyclerView == null) {
        break missingId;
      }

      // The root view must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new UpiAccountBottomSheetBinding((ConstraintLayout) rootView, actionButton,
          endGuideline, startGuideline, topGuideline, upiAccountRecyclerView);
    }
    // Only a break reaches here. The readable resource name of the failing id goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UpiAccountBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-specific layout parameters and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpiAccountBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attach is always off here, so inflate returns the sheet's own root rather than the parent. A
    // true attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_upi_account_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
