/*
 * Inflates or wraps a FrameLayout whose single required child is a ComposeView, and exposes that
 * child as baseContainer. Both inflate overloads end in bind. bind checks the child and casts the
 * root.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ComposeBottomSheetPlaceholderBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView baseContainer;

  private ComposeBottomSheetPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView baseContainer) {
    this.rootView = rootView;
    this.baseContainer = baseContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeBottomSheetPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeBottomSheetPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here but still passing parent lets the inflater build layout params from
    // parent without adding the view. The view is then added only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_compose_bottomsheet_placeholder, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeBottomSheetPlaceholderBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.base_container;
      ComposeView baseContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseContainer == null) {
        break missingId;
      }

      // The root must be a FrameLayout. Otherwise the cast throws ClassCastException after the
      // lookup has succeeded.
      return new ComposeBottomSheetPlaceholderBinding((FrameLayout) rootView, baseContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
