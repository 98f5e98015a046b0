/*
 * Binds fragment_generic_tab, whose eight children are two card containers, three text views and
 * three images. inflate builds the tree from the layout and passes the root to bind. bind resolves
 * the children in alphabetical id order and stops at the first one absent, throwing with that id's
 * name, so an instance exists only when the whole layout matched.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class FragmentGenericTabBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * backgroundCard and errorCard are ConstraintLayouts nested inside the root, distinct from
   * rootView even though they share its type.
   */
  @NonNull
  public final ConstraintLayout backgroundCard;

  @NonNull
  public final AppCompatTextView body;

  @NonNull
  public final AppCompatTextView cta;

  @NonNull
  public final ConstraintLayout errorCard;

  @NonNull
  public final AppCompatTextView heading;

  @NonNull
  public final AppCompatImageView mainImage;

  @NonNull
  public final AppCompatImageView olaIcon;

  @NonNull
  public final AppCompatImageView secondaryImage;

  private FragmentGenericTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backgroundCard, @NonNull AppCompatTextView body,
      @NonNull AppCompatTextView cta, @NonNull ConstraintLayout errorCard,
      @NonNull AppCompatTextView heading, @NonNull AppCompatImageView mainImage,
      @NonNull AppCompatImageView olaIcon, @NonNull AppCompatImageView secondaryImage) {
    this.rootView = rootView;
    this.backgroundCard = backgroundCard;
    this.body = body;
    this.cta = cta;
    this.errorCard = errorCard;
    this.heading = heading;
    this.mainImage = mainImage;
    this.olaIcon = olaIcon;
    this.secondaryImage = secondaryImage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGenericTabBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters during inflation; attaching happens separately, so
    // a null parent is fine as long as attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_generic_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGenericTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id before each lookup keeps the error message accurate: when, say, cta is missing,
      // id equals R.id.cta at the break and the message names cta, even though backgroundCard and
      // body were already found.
      id = R.id.backgroundCard;
      ConstraintLayout backgroundCard = ViewBindings.findChildViewById(rootView, id);
      if (backgroundCard == null) {
        break missingId;
      }

      id = R.id.body;
      AppCompatTextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.cta;
      AppCompatTextView cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.errorCard;
      ConstraintLayout errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = R.id.heading;
      AppCompatTextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.mainImage;
      AppCompatImageView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.olaIcon;
      AppCompatImageView olaIcon = ViewBindings.findChildViewById(rootView, id);
      if (olaIcon == null) {
        break missingId;
      }

      id = R.id.secondaryImage;
      AppCompatImageView secondaryImage = ViewBindings.findChildViewById(rootView, id);
      if (secondaryImage == null) {
        break missingId;
      }

      // Every lookup succeeded; the cast to ConstraintLayout assumes the inflated root has that
      // type and throws ClassCastException otherwise.
      return new FragmentGenericTabBinding((ConstraintLayout) rootView, backgroundCard, body, cta,
          errorCard, heading, mainImage, olaIcon, secondaryImage);
    }
    // Reached only through a break; the lookups already found are discarded and a
    // NullPointerException is thrown instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
