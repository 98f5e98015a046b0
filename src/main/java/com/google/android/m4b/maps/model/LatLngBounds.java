/*
 * Models a latitude/longitude box and answers containment, center and growth queries on it. The
 * constructor rejects an inverted latitude range but accepts any longitude pair, so
 * containsLongitude treats west greater than east as a box wrapping across the antimeridian.
 * including and the Builder grow a box the same way: each moves whichever longitude edge needs the
 * shorter stretch. Both then end in the constructor, so its latitude check applies to every
 * result.
 */
package com.google.android.m4b.maps.model;

/**
 * A rectangle in latitude and longitude, from its south-west to its north-east corner. A box may
 * cross the 180th meridian, in which case its west longitude is greater than its east one.
 */
public final class LatLngBounds {
  public final LatLng southwest;
  public final LatLng northeast;

  public LatLngBounds(h_2 southwest, h_2 northeast) {
    // Only latitude is ordered here; equal latitudes pass, giving a box of zero height.
    if (northeast.a < southwest.a) {
      throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
          + southwest.a + " > " + northeast.a + ")");
    }
    this.southwest = LatLng.of(southwest);
    this.northeast = LatLng.of(northeast);
  }

  public boolean contains(h_2 point) {
    return southwest.a <= point.a && point.a <= northeast.a && containsLongitude(point.b);
  }

  private boolean containsLongitude(double lng) {
    if (southwest.b <= northeast.b) {
      return southwest.b <= lng && lng <= northeast.b;
    }
    // Wrapped case: with west 170 and east -170, longitude 175 or -175 is inside, while 0 is not.
    return southwest.b <= lng || lng <= northeast.b;
  }

  public LatLng getCenter() {
    double lat = (southwest.a + northeast.a) / 2.0D;
    double east = northeast.b;
    double west = southwest.b;
    // Adding 360 unwraps a crossing box: west 170 and east -170 give east 190 and a center
    // longitude of 180, which LatLng wraps to -180.
    if (west > east) {
      east += 360.0D;
    }
    return new LatLng(lat, (east + west) / 2.0D);
  }

  public LatLngBounds including(h_2 point) {
    double south = Math.min(southwest.a, point.a);
    double north = Math.max(northeast.a, point.a);
    double west = southwest.b;
    double east = northeast.b;
    double lng = point.b;
    if (!containsLongitude(lng)) {
      // Widen on the side that adds the smaller span.
      if (((west - lng) % 360.0D + 360.0D) % 360.0D < ((lng - east) % 360.0D + 360.0D) % 360.0D) {
        west = lng;
      } else {
        east = lng;
      }
    }
    return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof LatLngBounds)) {
      return false;
    }
    LatLngBounds bounds = (LatLngBounds) other;
    return southwest.equals(bounds.southwest) && northeast.equals(bounds.northeast);
  }

  @Override
  public int hashCode() {
    return southwest.hashCode() * 31 + northeast.hashCode();
  }

  @Override
  public String toString() {
    return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects points and builds the smallest box that holds them all.
   */
  public static final class Builder {
    /**
     * The infinite starting values let the first point set both latitudes, and NaN in west marks a
     * builder that has no points yet.
     */
    private double south = Double.POSITIVE_INFINITY;
    private double north = Double.NEGATIVE_INFINITY;
    private double west = Double.NaN;
    private double east = Double.NaN;

    public Builder include(h_2 point) {
      south = Math.min(south, point.a);
      north = Math.max(north, point.a);
      double lng = point.b;
      if (Double.isNaN(west)) {
        west = lng;
        east = lng;
      } else if (!contains(lng)) {
        if (((west - lng) % 360.0D + 360.0D) % 360.0D < ((lng - east) % 360.0D + 360.0D) % 360.0D) {
          west = lng;
        } else {
          east = lng;
        }
      }
      return this;
    }

    private boolean contains(double lng) {
      if (west <= east) {
        return west <= lng && lng <= east;
      }
      return west <= lng || lng <= east;
    }

    /**
     * @throws IllegalStateException when no point was included
     */
    public LatLngBounds build() {
      if (Double.isNaN(west)) {
        throw new IllegalStateException("no included points");
      }
      return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
  }
}
