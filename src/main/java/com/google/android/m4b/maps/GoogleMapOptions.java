/*
 * Carries an optional starting camera across a Parcel. writeToParcel writes a flag, then the
 * target's latitude and longitude and the zoom, tilt and bearing; the private constructor, reached
 * through CREATOR, reads them back in that same order. SupportMapFragment then reads the result
 * with getCamera.
 */
package com.google.android.m4b.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;

/**
 * How a map fragment starts: its first camera. Travels in the fragment's arguments.
 */
public final class GoogleMapOptions implements Parcelable {
  private CameraPosition camera;

  public GoogleMapOptions() {
  }

  private GoogleMapOptions(Parcel in) {
    // The flag is read first: 0 leaves camera null, so the fragment makes no camera move and the
    // map keeps its default camera.
    if (in.readInt() == 1) {
      LatLng target = new LatLng(in.readDouble(), in.readDouble());
      camera = new CameraPosition(target, in.readFloat(), in.readFloat(), in.readFloat());
    }
  }

  public GoogleMapOptions camera(CameraPosition camera) {
    this.camera = camera;
    return this;
  }

  public CameraPosition getCamera() {
    return camera;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // With no camera, only the 0 flag is written and nothing follows it.
    if (camera == null) {
      dest.writeInt(0);
      return;
    }
    dest.writeInt(1);
    dest.writeDouble(camera.target.latitude);
    dest.writeDouble(camera.target.longitude);
    dest.writeFloat(camera.zoom);
    dest.writeFloat(camera.tilt);
    dest.writeFloat(camera.bearing);
  }

  public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
    @Override
    public GoogleMapOptions createFromParcel(Parcel in) {
      return new GoogleMapOptions(in);
    }

    @Override
    public GoogleMapOptions[] newArray(int size) {
      return new GoogleMapOptions[size];
    }
  };
}
