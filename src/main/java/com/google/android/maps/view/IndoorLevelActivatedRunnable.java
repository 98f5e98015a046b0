/*
 * When run, looks up the indoor level for the state's active level id. It then activates that
 * level on the MapController, but only if MapController.shouldActivate accepts the controller's
 * current active state against this state.
 */
package com.google.android.maps.view;

import android.util.Log;

import com.google.android.m4b.maps.indoor.IndoorLevel;
import com.google.android.m4b.maps.util.Logging;

/**
 * A Runnable run when the active level of an indoor building has changed.
 */
final class IndoorLevelActivatedRunnable implements Runnable {
  private MapController mapController;
  private IndoorState indoorState;

  IndoorLevelActivatedRunnable(MapController mapController, IndoorState indoorState) {
    this.mapController = mapController;
    this.indoorState = indoorState;
  }

  @Override
  public void run() {
    // Without an indoor manager, nothing is looked up, logged or activated.
    if (mapController.indoorManager != null) {
      IndoorLevel level =
          mapController.indoorManager.getLevel(indoorState.getActiveLevelId());
      if (Logging.isLoggable("INDOOR", 3)) {
        String indoorStateStr = String.valueOf(indoorState);
        String levelStr = String.valueOf(level);
        // The capacity of 26 covers the fixed text: 24 characters of "onIndoorLevelActivated: "
        // plus 2 of ", ".
        Log.d("INDOOR", new StringBuilder(26 + indoorStateStr.length() + levelStr.length())
            .append("onIndoorLevelActivated: ").append(indoorStateStr).append(", ")
            .append(levelStr).toString());
      }

      // The level is looked up and logged before this check, so it is fetched even when activation
      // is refused.
      if (MapController.shouldActivate(mapController.activeState, indoorState)) {
        mapController.activateLevel(mapController.activeState, level);
      }
    }
  }
}
