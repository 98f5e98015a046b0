/*
 * Binds item_sender_ola_chat: a nested ConstraintLayout holding three text views, a status image
 * and two plain views. Both inflate overloads build the layout and end in bind, which fills all
 * seven fields or throws, so holders of an instance can use every field without null checks.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ItemSenderOlaChatBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bottomPaddingView and paddingView are bound as plain View, so only generic View operations
   * such as visibility or size are available on them.
   */
  @NonNull
  public final View bottomPaddingView;

  @NonNull
  public final AppCompatTextView errorTextView;

  @NonNull
  public final View paddingView;

  /**
   * senderRootView is a separate ConstraintLayout inside the root, not the root itself; getRoot
   * returns the outer one.
   */
  @NonNull
  public final ConstraintLayout senderRootView;

  @NonNull
  public final AppCompatTextView senderTextView;

  @NonNull
  public final AppCompatTextView senderTime;

  @NonNull
  public final AppCompatImageView status;

  private ItemSenderOlaChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomPaddingView, @NonNull AppCompatTextView errorTextView,
      @NonNull View paddingView, @NonNull ConstraintLayout senderRootView,
      @NonNull AppCompatTextView senderTextView, @NonNull AppCompatTextView senderTime,
      @NonNull AppCompatImageView status) {
    this.rootView = rootView;
    this.bottomPaddingView = bottomPaddingView;
    this.errorTextView = errorTextView;
    this.paddingView = paddingView;
    this.senderRootView = senderRootView;
    this.senderTextView = senderTextView;
    this.senderTime = senderTime;
    this.status = status;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSenderOlaChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach, so the root's own layout_ attributes
    // are not turned into layout parameters until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSenderOlaChatBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here, so the inflater never attaches; the explicit
    // addView below is the only attach step.
    View root = inflater.inflate(R.layout.item_sender_ola_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSenderOlaChatBinding bind(@NonNull View rootView) {
    int id;
    // The id variable tracks the current lookup; if status were missing after the other six were
    // found, the break leaves id at R.id.status and the message names that entry.
    missingId: {
      id = R.id.bottomPaddingView;
      View bottomPaddingView = ViewBindings.findChildViewById(rootView, id);
      if (bottomPaddingView == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      AppCompatTextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.paddingView;
      View paddingView = ViewBindings.findChildViewById(rootView, id);
      if (paddingView == null) {
        break missingId;
      }

      id = R.id.senderRootView;
      ConstraintLayout senderRootView = ViewBindings.findChildViewById(rootView, id);
      if (senderRootView == null) {
        break missingId;
      }

      id = R.id.senderTextView;
      AppCompatTextView senderTextView = ViewBindings.findChildViewById(rootView, id);
      if (senderTextView == null) {
        break missingId;
      }

      id = R.id.senderTime;
      AppCompatTextView senderTime = ViewBindings.findChildViewById(rootView, id);
      if (senderTime == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      return new ItemSenderOlaChatBinding((ConstraintLayout) rootView, bottomPaddingView,
          errorTextView, paddingView, senderRootView, senderTextView, senderTime, status);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
