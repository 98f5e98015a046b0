/*
 * Wraps the donation_item_list layout, which has one required child: the amount text view under id
 * txtDonationAmount. inflate creates the view tree and hands it to bind. bind looks the child up
 * and fails with a NullPointerException naming its id when it is absent.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class DonationItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView donationAmountText;

  private DonationItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView donationAmountText) {
    this.rootView = rootView;
    this.donationAmountText = donationAmountText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DonationItemBinding bind(@NonNull View rootView) {
    int id = R.id.txtDonationAmount;
    AppCompatTextView donationAmountText = ViewBindings.findChildViewById(rootView, id);
    if (donationAmountText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DonationItemBinding((ConstraintLayout) rootView, donationAmountText);
  }

  @NonNull
  public static DonationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DonationItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach off even when a parent is given. The parent then only supplies layout
    // parameters, and the call returns the item root that bind expects. Attaching is done by hand,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.donation_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
