/*
 * Wraps the item_contact_header layout, whose root view is itself the only text view, so rootView
 * and text refer to the same object; both inflate overloads end in bind, which just casts the
 * root.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

public final class ContactHeaderBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView text;

  private ContactHeaderBinding(@NonNull AppCompatTextView rootView, @NonNull AppCompatTextView text
      ) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactHeaderBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand so bind gets the header itself; attachToParent
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_contact_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatTextView throws ClassCastException here.
    AppCompatTextView text = (AppCompatTextView) rootView;

    return new ContactHeaderBinding((AppCompatTextView) rootView, text);
  }
}
