/*
 * Inflates the expanded setup card layout and binds its single required button, expandedAction. It
 * throws straight away if the layout lacks that button.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ExpandedSetupCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton expandedAction;

  private ExpandedSetupCardBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton expandedAction) {
    this.rootView = rootView;
    this.expandedAction = expandedAction;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandedSetupCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the card root instead of the parent. The view is attached
    // by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.expanded_setup_card_layout_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandedSetupCardBinding bind(@NonNull View rootView) {
    int id;
    // If the button is not found, the break leaves this labeled block with id still holding its
    // resource id. That id is turned into its name for the exception message.
    missingId: {
      id = R.id.expanded_action;
      AppCompatButton expandedAction = ViewBindings.findChildViewById(rootView, id);
      if (expandedAction == null) {
        break missingId;
      }

      return new ExpandedSetupCardBinding((LinearLayout) rootView, expandedAction);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
