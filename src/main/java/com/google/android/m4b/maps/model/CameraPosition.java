/*
 * Immutable camera value. The constructor rejects a null target, converts it with LatLng.of and
 * folds the bearing into the range 0 to 360. Builder and fromLatLngZoom both go through that
 * constructor, the latter with tilt and bearing 0. equals and hashCode use only target, zoom, tilt
 * and bearing, not the copies a to d.
 */
package com.google.android.m4b.maps.model;

/**
 * Where the camera looks: its target, zoom, tilt and bearing. The fields a to d are the same
 * values as target, zoom, tilt and bearing.
 */
public final class CameraPosition {
  public final LatLng target;
  public final float zoom;
  public final float tilt;
  public final float bearing;
  public final LatLng a;
  public final float b;
  public final float c;
  public final float d;

  public CameraPosition(h_2 target, float zoom, float tilt, float bearing) {
    if (target == null) {
      throw new NullPointerException("null camera target");
    }
    this.target = LatLng.of(target);
    this.zoom = zoom;
    this.tilt = tilt;
    // Java's % keeps the sign of the dividend, so adding 360 and taking % again brings negatives
    // into range: -90 gives -90 + 360 = 270, and 270 % 360 = 270. 450 gives 90 + 360 = 450, and
    // 450 % 360 = 90.
    this.bearing = (bearing % 360.0F + 360.0F) % 360.0F;
    this.a = this.target;
    this.b = this.zoom;
    this.c = this.tilt;
    this.d = this.bearing;
  }

  public static CameraPosition fromLatLngZoom(h_2 target, float zoom) {
    return new CameraPosition(target, zoom, 0.0F, 0.0F);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(CameraPosition camera) {
    return new Builder(camera);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof CameraPosition)) {
      return false;
    }
    CameraPosition position = (CameraPosition) other;
    return target.equals(position.target) && zoom == position.zoom && tilt == position.tilt
        && bearing == position.bearing;
  }

  @Override
  public int hashCode() {
    int result = target.hashCode();
    result = 31 * result + Float.floatToIntBits(zoom);
    result = 31 * result + Float.floatToIntBits(tilt);
    return 31 * result + Float.floatToIntBits(bearing);
  }

  @Override
  public String toString() {
    return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
        + ", bearing=" + bearing + "}";
  }

  /**
   * Builds a camera position; values not set stay 0 and the target must be set.
   */
  public static final class Builder {
    private LatLng target;
    private float zoom;
    private float tilt;
    private float bearing;

    public Builder() {
    }

    /**
     * Copies the already folded bearing of previous, so build() with nothing changed gives a
     * position equal to previous.
     */
    public Builder(CameraPosition previous) {
      this.target = previous.target;
      this.zoom = previous.zoom;
      this.tilt = previous.tilt;
      this.bearing = previous.bearing;
    }

    public Builder target(h_2 target) {
      this.target = LatLng.of(target);
      return this;
    }

    public Builder zoom(float zoom) {
      this.zoom = zoom;
      return this;
    }

    public Builder tilt(float tilt) {
      this.tilt = tilt;
      return this;
    }

    public Builder bearing(float bearing) {
      this.bearing = bearing;
      return this;
    }

    /**
     * Throws NullPointerException if target was never set. Zoom is not clamped here;
     * GoogleMap.moveCamera clamps it to the zoom preferences when the position is applied.
     */
    public CameraPosition build() {
      return new CameraPosition(target, zoom, tilt, bearing);
    }
  }
}
