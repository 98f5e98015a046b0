/*
 * Binds a button-frame layout to typed view references. inflate builds the view tree from its
 * layout resource, and bind looks up the required children by id and wraps them together with the
 * root. The root itself also serves as contentLayout, so the root must be a ConstraintLayout. If
 * primaryButton or frameContainer is missing, bind throws a NullPointerException that names the
 * missing resource, so callers get either a complete binding or an exception.
 */
package com.ixtatix.mapsorchestrator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.ixtatix.mapsorchestrator.LayoutIds;
import com.ixtatix.mapsorchestrator.ViewIds;

public final class ButtonFrameBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Holds the same object as rootView, because bind casts the root into both fields.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  private ButtonFrameBinding(@NonNull ConstraintLayout rootView, @NonNull Button primaryButton,
      @NonNull FrameLayout frameContainer, @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.frameContainer = frameContainer;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonFrameBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand only on request, so bind receives
    // the layout root and not the parent. With attachToParent true, a null parent throws at
    // addView.
    View root = inflater.inflate(LayoutIds.buttonFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonFrameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so after a break out of this block, id names the
    // view that was not found.
    missingId: {
      id = ViewIds.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.frameContainer;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // The root doubles as contentLayout; a root of any other type fails this cast with
      // ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new ButtonFrameBinding((ConstraintLayout) rootView, primaryButton, frameContainer,
          contentLayout);
    }
    // Reached only through a break; getResourceName turns the int id into a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
