/*
 * Binds the fragment_deeplink layout, which holds only a shimmer loading placeholder: a card view,
 * a constraint Group and the ShimmerFrameLayout. Besides the usual three-argument inflate, it
 * offers a one-argument form for callers with no parent, and both end in bind, which requires all
 * three children.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorvinor.customer.R;

public final class FragmentDeeplinkBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View shimmerCard;

  /**
   * A ConstraintLayout Group is a helper, not a container; setting its visibility applies to the
   * views it references, yet it must still be found as a child like any other view.
   */
  @NonNull
  public final Group shimmerGroup;

  @NonNull
  public final ShimmerFrameLayout shimmerLoader;

  private FragmentDeeplinkBinding(@NonNull ConstraintLayout rootView, @NonNull View shimmerCard,
      @NonNull Group shimmerGroup, @NonNull ShimmerFrameLayout shimmerLoader) {
    this.rootView = rootView;
    this.shimmerCard = shimmerCard;
    this.shimmerGroup = shimmerGroup;
    this.shimmerLoader = shimmerLoader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeeplinkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root's layout_ attributes are not turned into layout
    // parameters; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeeplinkBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_deeplink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeeplinkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.shimmer_card;
      View shimmerCard = ViewBindings.findChildViewById(rootView, id);
      if (shimmerCard == null) {
        break missingId;
      }

      id = R.id.shimmer_group;
      Group shimmerGroup = ViewBindings.findChildViewById(rootView, id);
      if (shimmerGroup == null) {
        break missingId;
      }

      id = R.id.shimmer_loader;
      ShimmerFrameLayout shimmerLoader = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLoader == null) {
        break missingId;
      }

      // All three lookups succeeded; shimmerCard is typed as a plain View, so callers get no
      // widget-specific methods from it.
      return new FragmentDeeplinkBinding((ConstraintLayout) rootView, shimmerCard, shimmerGroup,
          shimmerLoader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
