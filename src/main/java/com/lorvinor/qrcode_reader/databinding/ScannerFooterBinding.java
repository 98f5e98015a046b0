/*
 * Binds the footer's view tree: it finds a button and a text view under a ConstraintLayout root
 * and exposes them as public final fields, with the root itself as contentLayout. The constructor
 * is private, so the static bind method is the only way to build an instance.
 */
package com.lorvinor.qrcode_reader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.qrcode_reader.IdRes;

/**
 * A view binding class for scanner footer.
 */
public final class ScannerFooterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  public final AppCompatButton actionButton;

  public final AppCompatTextView messageText;

  public final ConstraintLayout contentLayout;

  private ScannerFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton actionButton, @NonNull AppCompatTextView messageText,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.messageText = messageText;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public static ScannerFooterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = IdRes.action_button;
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = IdRes.footer_message;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // No lookup is done for this field: contentLayout is the root view itself, so it and
      // rootView hold the same object. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new ScannerFooterBinding((ConstraintLayout) rootView, actionButton, messageText,
          contentLayout);
    }
    // Reached only after a break, when id holds the id of the first absent view; the id is turned
    // into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
