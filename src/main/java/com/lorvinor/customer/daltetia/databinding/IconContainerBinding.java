/*
 * Binds the icon_container layout: a ConstraintLayout root with one required image view. inflate
 * produces the root and bind resolves container_icon, throwing with the resource name if the
 * layout lacks it.
 */
package com.lorvinor.customer.daltetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.daltetia.R;

public final class IconContainerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView containerIcon;

  /**
   * Holds the same object as rootView; getRoot and this field give back one view.
   */
  @NonNull
  public final ConstraintLayout root;

  private IconContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView containerIcon, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.containerIcon = containerIcon;
    this.root = root;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. With attachToParent true the root
    // is added to parent afterwards, so parent must be non-null then.
    View root = inflater.inflate(R.layout.icon_container_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconContainerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.container_icon;
      AppCompatImageView containerIcon = ViewBindings.findChildViewById(rootView, id);
      if (containerIcon == null) {
        break missingId;
      }

      // Cast only after container_icon is found, so a root of another type throws
      // ClassCastException rather than the missing-view exception.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new IconContainerBinding((ConstraintLayout) rootView, containerIcon, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
