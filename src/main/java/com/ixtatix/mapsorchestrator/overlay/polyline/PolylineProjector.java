package com.ixtatix.mapsorchestrator.overlay.polyline;

import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;

import java.util.List;

public class PolylineProjector {
  /** The map points this projector places on the screen; null while it has none. */
  private List<LatLng> points;

  public List<LatLng> getPoints() {
    return points;
  }

  public LatLng getProjectedPoint() {
    throw null;
  }

  public void onCameraMove(Projection projection, CameraPosition cameraPosition) {
    throw null;
  }
}
