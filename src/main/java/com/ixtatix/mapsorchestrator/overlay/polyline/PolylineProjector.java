package com.ixtatix.mapsorchestrator.overlay.polyline;

import com.google.android.m4b.maps.Projection;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;

public class PolylineProjector {
  public LatLng getProjectedPoint() {
    throw null;
  }

  public void onCameraMove(Projection projection, CameraPosition cameraPosition) {
    throw null;
  }
}
