/*
 * Inflates or binds the pending payment footer layout, whose ConstraintLayout root holds two text
 * views found under the IDs get_help and get_help_text. The only inflate overload takes a parent
 * and an attach flag and hands the inflated root to bind. bind checks both IDs in order and throws
 * a NullPointerException naming the first one it cannot find.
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

public final class PendingPaymentFooterBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to the view with ID get_help, while helpText is bound to get_help_text.
   */
  @NonNull
  public final AppCompatTextView helpButton;

  @NonNull
  public final AppCompatTextView helpText;

  private PendingPaymentFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView helpButton, @NonNull AppCompatTextView helpText) {
    this.rootView = rootView;
    this.helpButton = helpButton;
    this.helpText = helpText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PendingPaymentFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Reads pending_payment_footer_item without attaching it. parent may be null only when
    // attachToParent is false, since addView is called on it otherwise.
    View root = inflater.inflate(R.layout.pending_payment_footer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PendingPaymentFooterBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.get_help;
      AppCompatTextView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.get_help_text;
      AppCompatTextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout and throws ClassCastException for any
      // other view class.
      return new PendingPaymentFooterBinding((ConstraintLayout) rootView, helpButton, helpText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If only get_help_text is absent, the first check passes and the message ends with a name of
    // the form package:id/get_help_text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
