/*
 * Wraps a single-image layout. inflate creates the view tree from its layout resource, and bind
 * finds the required image view by id under the root and returns both in an immutable holder. bind
 * expects the root to be a ConstraintLayout and throws a NullPointerException naming the id when
 * the image view is absent.
 */
package com.ixtatix.mapsorchestrator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.ixtatix.mapsorchestrator.LayoutIds;
import com.ixtatix.mapsorchestrator.ViewIds;

public final class ImageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  private ImageBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves adding the root to a container to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding only when requested keeps the value passed to bind equal to
    // the layout root; a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(LayoutIds.image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id = ViewIds.imageView;
    AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast fails with ClassCastException if rootView is not a ConstraintLayout.
    return new ImageBinding((ConstraintLayout) rootView, imageView);
  }
}
