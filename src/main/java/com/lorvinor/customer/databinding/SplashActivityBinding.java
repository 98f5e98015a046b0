/*
 * Binds the activity_splash layout: a splash image, the root container, a ViewStub and an included
 * no-network layout that gets its own nested binding. inflate builds the tree and passes its root
 * to bind. bind resolves each part in order, and throws naming the first id it cannot find.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class SplashActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView dynamicSplashImage;

  @NonNull
  public final ConstraintLayout splashContainer;

  /**
   * Holds the stub itself; a ViewStub replaces itself in its parent when inflated, so this
   * reference is useful only until then.
   */
  @NonNull
  public final ViewStub splashStub;

  /**
   * Nested binding for the included layout, so callers reach its views through this object rather
   * than through a raw View.
   */
  @NonNull
  public final NoInternetBinding noNetworkState;

  private SplashActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView dynamicSplashImage,
      @NonNull ConstraintLayout splashContainer, @NonNull ViewStub splashStub,
      @NonNull NoInternetBinding noNetworkState) {
    this.rootView = rootView;
    this.dynamicSplashImage = dynamicSplashImage;
    this.splashContainer = splashContainer;
    this.splashStub = splashStub;
    this.noNetworkState = noNetworkState;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dynamicSplashImage;
      AppCompatImageView dynamicSplashImage = ViewBindings.findChildViewById(rootView, id);
      if (dynamicSplashImage == null) {
        break missingId;
      }

      // The container is the root itself rather than a lookup result, so it needs no null check;
      // this field and rootView refer to the same view.
      ConstraintLayout splashContainer = (ConstraintLayout) rootView;

      id = R.id.splashVS;
      ViewStub splashStub = ViewBindings.findChildViewById(rootView, id);
      if (splashStub == null) {
        break missingId;
      }

      id = R.id.view_no_network_state;
      View viewNoNetworkState = ViewBindings.findChildViewById(rootView, id);
      if (viewNoNetworkState == null) {
        break missingId;
      }
      // The included view found under view_no_network_state is handed to NoInternetBinding.bind,
      // and the binding it returns is stored rather than the raw view.
      NoInternetBinding noNetworkState = NoInternetBinding.bind(viewNoNetworkState);

      // The root is cast a second time here; both casts require the layout root to be a
      // ConstraintLayout.
      return new SplashActivityBinding((ConstraintLayout) rootView, dynamicSplashImage,
          splashContainer, splashStub, noNetworkState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
