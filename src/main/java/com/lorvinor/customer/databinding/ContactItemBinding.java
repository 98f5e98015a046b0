/*
 * Inflates or binds the item_contact_list row and exposes its child views as final fields. bind
 * resolves six children by id in a fixed order inside the labeled block missingId; the first
 * lookup that returns null breaks out with id still holding that view's id, which becomes a
 * resource name in the exception message. The root itself is cast to ConstraintLayout and serves
 * as both rootView and itemLayout.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ContactItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final RadioButton checkBox;

  @NonNull
  public final ImageView contactImage;

  @NonNull
  public final TextView contactImageText;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactNumber;

  private ContactItemBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull RadioButton checkBox, @NonNull ImageView contactImage,
      @NonNull TextView contactImageText, @NonNull ConstraintLayout itemLayout,
      @NonNull TextView contactName, @NonNull TextView contactNumber) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.checkBox = checkBox;
    this.contactImage = contactImage;
    this.contactImageText = contactImageText;
    this.itemLayout = itemLayout;
    this.contactName = contactName;
    this.contactNumber = contactNumber;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done afterwards with addView so bind always receives the row's own root; true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_contact_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so on break the value names exactly the view that
    // was missing and no later views are searched.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.checkBox;
      RadioButton checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.contactImage;
      ImageView contactImage = ViewBindings.findChildViewById(rootView, id);
      if (contactImage == null) {
        break missingId;
      }

      id = R.id.contactImageText;
      TextView contactImageText = ViewBindings.findChildViewById(rootView, id);
      if (contactImageText == null) {
        break missingId;
      }

      // itemLayout is not looked up: it is the root cast to ConstraintLayout, so a root of any
      // other type throws ClassCastException here.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contact_number;
      TextView contactNumber = ViewBindings.findChildViewById(rootView, id);
      if (contactNumber == null) {
        break missingId;
      }

      return new ContactItemBinding((ConstraintLayout) rootView, barrier, checkBox, contactImage,
          contactImageText, itemLayout, contactName, contactNumber);
    }
    // Example: if barrier and checkBox are found but contactImage is not, id equals
    // R.id.contactImage and the message ends in a name of the form package:id/contactImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
