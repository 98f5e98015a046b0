/*
 * Binds item_safety_cards, a card with a logo image, a header text and a description text placed
 * between two guidelines. bind resolves the five children and keeps them with the root in final
 * fields, and inflate reaches bind after building the layout. Each binding refers to the views of
 * one inflated card, so each card needs its own binding.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class ItemSafetyCardsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are invisible positioning helpers in ConstraintLayout, but they are still views
   * with ids, so they are found and checked like the visible children.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  /**
   * The field names drop the id prefixes: safetyLogo comes from ivSafetyLogo, safetyDesc from
   * txtSafetyDesc and safetyHeader from txtSafetyHeader.
   */
  @NonNull
  public final AppCompatImageView safetyLogo;

  @NonNull
  public final AppCompatTextView safetyDesc;

  @NonNull
  public final AppCompatTextView safetyHeader;

  private ItemSafetyCardsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull AppCompatImageView safetyLogo, @NonNull AppCompatTextView safetyDesc,
      @NonNull AppCompatTextView safetyHeader) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.safetyLogo = safetyLogo;
    this.safetyDesc = safetyDesc;
    this.safetyHeader = safetyHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSafetyCardsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the root; when attachToParent is true, the root is added
    // as the last child of parent, which must then be non-null.
    View root = inflater.inflate(R.layout.item_safety_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSafetyCardsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.ivSafetyLogo;
      AppCompatImageView safetyLogo = ViewBindings.findChildViewById(rootView, id);
      if (safetyLogo == null) {
        break missingId;
      }

      id = R.id.txtSafetyDesc;
      AppCompatTextView safetyDesc = ViewBindings.findChildViewById(rootView, id);
      if (safetyDesc == null) {
        break missingId;
      }

      id = R.id.txtSafetyHeader;
      AppCompatTextView safetyHeader = ViewBindings.findChildViewById(rootView, id);
      if (safetyHeader == null) {
        break missingId;
      }

      // Reached only with all five views present; if the root is not a ConstraintLayout, this cast
      // fails before any binding exists.
      return new ItemSafetyCardsBinding((ConstraintLayout) rootView, guidelineEnd, guidelineStart,
          safetyLogo, safetyDesc, safetyHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
