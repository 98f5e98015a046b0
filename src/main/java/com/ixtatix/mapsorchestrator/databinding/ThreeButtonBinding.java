/*
 * Binds a layout of three buttons, exposing them as start, middle and end fields beside the
 * ConstraintLayout root. Only the three-argument inflate exists here, so callers must pass a
 * parent and an attachment choice explicitly. bind checks the buttons in start, middle, end order
 * and stops at the first one missing, throwing a NullPointerException with that view's resource
 * name.
 */
package com.ixtatix.mapsorchestrator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.ixtatix.mapsorchestrator.LayoutIds;
import com.ixtatix.mapsorchestrator.ViewIds;

public final class ThreeButtonBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button startButton;

  @NonNull
  public final Button middleButton;

  @NonNull
  public final Button endButton;

  private ThreeButtonBinding(@NonNull ConstraintLayout rootView, @NonNull Button startButton,
      @NonNull Button middleButton, @NonNull Button endButton) {
    this.rootView = rootView;
    this.startButton = startButton;
    this.middleButton = middleButton;
    this.endButton = endButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThreeButtonBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent may be null; with true, a null parent throws at
    // addView.
    View root = inflater.inflate(LayoutIds.threeButtons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThreeButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is overwritten before every lookup, so after a break it holds the first button not found.
    // For example, if middleButton is missing, endButton is never searched and the message names
    // middleButton's id.
    missingId: {
      id = ViewIds.startButton;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = ViewIds.middleButton;
      Button middleButton = ViewBindings.findChildViewById(rootView, id);
      if (middleButton == null) {
        break missingId;
      }

      id = ViewIds.endButton;
      Button endButton = ViewBindings.findChildViewById(rootView, id);
      if (endButton == null) {
        break missingId;
      }

      // Reaching here means all three buttons were found; the root cast still requires a
      // ConstraintLayout.
      return new ThreeButtonBinding((ConstraintLayout) rootView, startButton, middleButton,
          endButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
