package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;

/**
 * A move of the camera, made by CameraUpdateFactory: given the map's current camera, it tells the
 * new one.
 */
public final class CameraUpdate {
  interface Move {
    CameraPosition apply(GoogleMap map);
  }

  private final Move move;

  CameraUpdate(Move move) {
    this.move = move;
  }

  CameraPosition apply(GoogleMap map) {
    return move.apply(map);
  }
}
