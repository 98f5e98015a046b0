/*
 * Holds a mutable pair of float x and y screen offsets.
 */
package com.ixtatix.mapsorchestrator.layer.models.camera;

public class  ScreenPoint {
  public float offsetX;
  public float offsetY;

  public ScreenPoint(float offsetX, float offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
}
