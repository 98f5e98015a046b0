/*
 * Lifecycle observer that, when its owner is destroyed, calls p with the stored lifecycleObserver
 * on the view model's route, destination, location and instruction update streams.
 */
package com.ixtatix.maps.navigation.ui.v5;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public class NavigationViewSubscriber implements LifecycleObserver {

  private LifecycleOwner lifecycleObserver;
  private NavigationViewModel viewModel;

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void unsubscribe() {
    // Without a view model, destruction does nothing.
    if (viewModel == null) {
      return;
    }
    viewModel.routeUpdates().p(lifecycleObserver);
    viewModel.destinationUpdates().p(lifecycleObserver);
    viewModel.locationUpdates().p(lifecycleObserver);
    viewModel.instructionUpdates().p(lifecycleObserver);
  }
}
