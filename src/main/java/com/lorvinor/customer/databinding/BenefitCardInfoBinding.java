/*
 * Wraps the benefit_card_info layout so callers reach its RecyclerView and title text directly
 * instead of looking them up by id. inflate creates the view tree and hands it to bind, which
 * resolves each child once, checks that it exists and stores it in a final field, so every
 * reference an instance holds is fixed for its lifetime.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class BenefitCardInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView benefitItemList;

  @NonNull
  public final AppCompatTextView title;

  private BenefitCardInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView benefitItemList, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.benefitItemList = benefitItemList;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BenefitCardInfoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout parameters from it, but attaching is done by
    // hand below; when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.benefit_card_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BenefitCardInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.benefit_item_list;
      RecyclerView benefitItemList = ViewBindings.findChildViewById(rootView, id);
      if (benefitItemList == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new BenefitCardInfoBinding((ConstraintLayout) rootView, benefitItemList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
