package com.google.android.m4b.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;

/**
 * How a map fragment first shows its map: the camera it starts at. It travels in the fragment's
 * arguments, so it is Parcelable.
 */
public final class GoogleMapOptions implements Parcelable {
  private CameraPosition camera;

  public GoogleMapOptions() {
  }

  /**
   * Sets the starting camera and returns these options.
   */
  public GoogleMapOptions a(CameraPosition camera) {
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
    dest.writeInt(camera != null ? 1 : 0);
    if (camera != null) {
      dest.writeDouble(camera.target.latitude);
      dest.writeDouble(camera.target.longitude);
      dest.writeFloat(camera.zoom);
      dest.writeFloat(camera.tilt);
      dest.writeFloat(camera.bearing);
    }
  }

  public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
    @Override
    public GoogleMapOptions createFromParcel(Parcel in) {
      GoogleMapOptions options = new GoogleMapOptions();
      if (in.readInt() != 0) {
        LatLng target = new LatLng(in.readDouble(), in.readDouble());
        options.a(new CameraPosition(target, in.readFloat(), in.readFloat(), in.readFloat()));
      }
      return options;
    }

    @Override
    public GoogleMapOptions[] newArray(int size) {
      return new GoogleMapOptions[size];
    }
  };
}
