package com.google.android.m4b.maps.model;

import android.os.Parcel;

/**
 * A point on the earth, with its coordinates under their full names as well.
 */
public class LatLng extends h_2 {
  public final double latitude;
  public final double longitude;
  /** The latitude and longitude under their other short names. */
  public final double j0;
  public final double k0;

  public LatLng(double latitude, double longitude) {
    super(latitude, longitude);
    this.latitude = a;
    this.longitude = b;
    this.j0 = a;
    this.k0 = b;
  }

  LatLng(Parcel in) {
    super(in);
    this.latitude = a;
    this.longitude = b;
    this.j0 = a;
    this.k0 = b;
  }

  /**
   * The same point as a LatLng; a LatLng is returned as it is.
   */
  public static LatLng of(h_2 point) {
    if (point == null || point instanceof LatLng) {
      return (LatLng) point;
    }
    return new LatLng(point.a, point.b);
  }

  public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
    @Override
    public LatLng createFromParcel(Parcel in) {
      return new LatLng(in);
    }

    @Override
    public LatLng[] newArray(int size) {
      return new LatLng[size];
    }
  };
}
