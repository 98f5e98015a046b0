/*
 * Forwards renderer idle and camera-move events to the map view's listeners, converting each
 * world-point center to a latitude/longitude first. The listener fields are read at each event, so
 * a listener cleared after registration is skipped.
 */
package com.google.android.m4b.maps.impl;

import android.os.RemoteException;

import com.google.android.m4b.maps.geometry.WorldPoint;
import com.google.android.m4b.maps.model.RuntimeRemoteException;
import com.google.android.m4b.maps.renderer.MapPointListener;

/**
 * Adapts between the listener interface expected by the renderer and the interfaces exposed by the
 * map API.
 */
final class OverlayForwarder implements MapPointListener {
  private MapViewImpl owner;

  OverlayForwarder(MapViewImpl owner) {
    this.owner = owner;
  }

  @Override
  public final void onIdle(WorldPoint center) {
    if (owner.idleListener != null) {
      try {
        owner.idleListener.onLatLng(center.toLatLng());
      } catch (RemoteException e) {
        // A RemoteException from the callback is rethrown as an unchecked RuntimeRemoteException,
        // so the renderer's listener interface needs no checked exception.
        throw new RuntimeRemoteException(e);
      }
    }
  }

  @Override
  public final void onCameraMove(WorldPoint center) {
    if (owner.cameraListener != null) {
      try {
        owner.cameraListener.onLatLng(center.toLatLng());
      } catch (RemoteException e) {
        throw new RuntimeRemoteException(e);
      }
    }
  }
}
