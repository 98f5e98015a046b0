/*
 * Stores a normalized coordinate pair in a and b and makes it parcelable. Parcels carry latitude,
 * then longitude. Reading goes back through the public constructor, so the values are normalized
 * again.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the earth: a latitude in degrees, clamped to [-90, 90], and a longitude in degrees,
 * wrapped into [-180, 180).
 */
public class h_2 implements Parcelable {
  public final double a;
  public final double b;

  public h_2(double latitude, double longitude) {
    double lng = longitude;
    if (-180.0D <= lng && lng < 180.0D) {
      this.b = lng;
    } else {
      // Shifts by 180, reduces modulo 360 into [0, 360), then shifts back: 190 gives -170, 180
      // gives -180 and -190 gives 170. In-range values skip this step and stay exact.
      this.b = ((lng - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
    }
    this.a = Math.max(-90.0D, Math.min(90.0D, latitude));
  }

  protected h_2(Parcel in) {
    this(in.readDouble(), in.readDouble());
  }

  @Override
  public int hashCode() {
    long lat = Double.doubleToLongBits(a);
    long lng = Double.doubleToLongBits(b);
    // Mixes the same bit patterns that equals compares, so equal points hash alike.
    int result = 31 + (int) (lat ^ (lat >>> 32));
    return result * 31 + (int) (lng ^ (lng >>> 32));
  }

  /**
   * A point equals any other point, of either name, with the same coordinates.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof h_2)) {
      return false;
    }
    h_2 point = (h_2) other;
    // Bitwise comparison makes 0.0 and -0.0 differ, and makes NaN equal itself.
    return Double.doubleToLongBits(a) == Double.doubleToLongBits(point.a)
        && Double.doubleToLongBits(b) == Double.doubleToLongBits(point.b);
  }

  @Override
  public String toString() {
    return "lat/lng: (" + a + "," + b + ")";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(a);
    dest.writeDouble(b);
  }

  public static final Creator<h_2> CREATOR = new Creator<h_2>() {
    @Override
    public h_2 createFromParcel(Parcel in) {
      // Builds a LatLng, the subclass, for every parcel read through this creator.
      return new LatLng(in);
    }

    @Override
    public h_2[] newArray(int size) {
      return new h_2[size];
    }
  };
}
