/*
 * Inflates or binds the layout pending_payment_billing_item, whose ConstraintLayout root holds two
 * text views with IDs postpaid_amount and postpaid_amount_text. inflate passes the inflated root
 * to bind, which checks both IDs in that order. It throws a NullPointerException naming the first
 * one it cannot find.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class PostpaidBillingItemBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView postpaidAmount;

  @NonNull
  public final AppCompatTextView postpaidAmountText;

  private PostpaidBillingItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView postpaidAmount,
      @NonNull AppCompatTextView postpaidAmountText) {
    this.rootView = rootView;
    this.postpaidAmount = postpaidAmount;
    this.postpaidAmountText = postpaidAmountText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PostpaidBillingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This layout name differs from the class name, and it is the layout this binding reads.
    // parent must be non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.pending_payment_billing_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PostpaidBillingItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.postpaid_amount;
      AppCompatTextView postpaidAmount = ViewBindings.findChildViewById(rootView, id);
      if (postpaidAmount == null) {
        break missingId;
      }

      id = R.id.postpaid_amount_text;
      AppCompatTextView postpaidAmountText = ViewBindings.findChildViewById(rootView, id);
      if (postpaidAmountText == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. The cast still requires the root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new PostpaidBillingItemBinding((ConstraintLayout) rootView, postpaidAmount,
          postpaidAmountText);
    }
    // For a root that lacks only postpaid_amount_text, the first check passes, id holds that
    // second ID, and the message ends with package:id/postpaid_amount_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
