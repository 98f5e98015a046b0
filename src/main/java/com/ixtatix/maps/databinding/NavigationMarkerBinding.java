/*
 * Binds the inflated navigation marker layout to typed references to its bubble container and
 * message text. inflate builds the view and hands it to bind, which looks up each required child
 * by id and throws a NullPointerException naming the first id it cannot find.
 */
package com.ixtatix.maps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.ixtatix.maps.LayoutIds;
import com.ixtatix.maps.ViewIds;
import com.ixtatix.mapsorchestrator.overlay.view.infowindow.layout.BubbleLayout;

/**
 * View binding for the navigation marker: a bubble container holding the message text.
 */
public final class NavigationMarkerBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BubbleLayout container;

  @NonNull
  public final TextView messageView;

  private NavigationMarkerBinding(@NonNull View rootView, @NonNull BubbleLayout container,
      @NonNull TextView messageView) {
    this.rootView = rootView;
    this.container = container;
    this.messageView = messageView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationMarkerBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root rather than the parent, so bind searches the
    // marker; the root is attached by hand below when asked, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.navigationMarker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationMarkerBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so on failure it still holds the id that was missing:
    // container's if that lookup fails, otherwise messageView's.
    int id = ViewIds.container;
    BubbleLayout container = ViewBindings.findChildViewById(rootView, id);
    if (container != null) {
      id = ViewIds.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView != null) {
        return new NavigationMarkerBinding(rootView, container, messageView);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
