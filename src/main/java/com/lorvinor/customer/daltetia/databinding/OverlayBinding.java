/*
 * Holds typed references to the views of the overlay layout: inflate builds the view tree and
 * passes it to bind, which checks that the overlay child exists and stores the root and child in
 * an immutable holder.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.LayoutIds;
import com.lorvinor.customer.daltetia.ViewIds;

public final class OverlayBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerLayout;

  @NonNull
  public final View overlayView;

  private OverlayBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout containerLayout,
      @NonNull View overlayView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.overlayView = overlayView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build layout params, and the view is
    // added by hand afterwards, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds.overlayLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayBinding bind(@NonNull View rootView) {
    // The root itself is the container; only the overlay child is looked up.
    int id;
    missingId: {
      // The root must itself be a FrameLayout or this cast throws ClassCastException;
      // containerLayout and rootView end up as the same object.
      FrameLayout containerLayout = (FrameLayout) rootView;

      id = ViewIds.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      return new OverlayBinding((FrameLayout) rootView, containerLayout, overlayView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
