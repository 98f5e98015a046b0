/*
 * Declares the operations a Street View implementation offers: listener setup, panorama loading by
 * id or position, camera control, gesture and street-name toggles, and pause and resume. It also
 * covers conversion between screen points and orientations, and access to its View. Panorama
 * changes reach the host through the PanoramaChangeHandler passed in.
 */
package com.google.android.maps.view;

import android.graphics.Point;
import android.view.View;

import com.google.android.m4b.maps.listener.CameraChangeListener;
import com.google.android.m4b.maps.listener.ClickListener;
import com.google.android.m4b.maps.listener.LongClickListener;
import com.google.android.m4b.maps.listener.PanoramaChangeListener;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.StreetViewPanorama;
import com.google.android.m4b.maps.model.StreetViewPanoramaCamera;
import com.google.android.m4b.maps.model.StreetViewPanoramaOrientation;

/**
 * This StreetViewDelegate interface provides a common interface for
 * interacting with a streetView.
 */
public interface StreetViewDelegate {
  /**
   * Default {@link StreetViewPanoramaCamera}.
   */
  static final StreetViewPanoramaCamera DEFAULT_CAMERA =
      new StreetViewPanoramaCamera(0, 0, 0);

  public void removeListeners();
  public void setOnClickListener(ClickListener listener);
  public void setPanoramaId(String panoId);
  public void setOnCameraChangeListener(CameraChangeListener listener);
  public void setOnLongClickListener(LongClickListener listener);
  public void setOnPanoramaChangeListener(PanoramaChangeListener listener);

  /**
   * Each getter on the following lines pairs with a setter further down, except getPanorama,
   * getCamera and the two converters.
   */
  public boolean isPanningGesturesEnabled();
  public StreetViewPanorama getPanorama();
  public StreetViewPanoramaCamera getCamera();
  /**
   * The converters go in opposite directions: this one takes a tilt and bearing, and
   * pointToOrientation takes integer screen coordinates.
   */
  public Point orientationToPoint(float tilt, float bearing);
  public StreetViewPanoramaOrientation pointToOrientation(int x, int y);
  public boolean isUserNavigationEnabled();
  public boolean isZoomGesturesEnabled();
  public boolean isStreetNamesEnabled();
  public void resume();
  public void pause();

  public void animateTo(StreetViewPanoramaCamera streetViewPanoramaCamera, long duration);
  public View getView();
  public void setUserNavigationEnabled(boolean enabled);
  public void setZoomGesturesEnabled(boolean enabled);
  public void setPanningGesturesEnabled(boolean enabled);
  public void setStreetNamesEnabled(boolean enabled);
  /**
   * The handler's onPanoramaChanged updates the host's status view with the pano id. When
   * accessibility is enabled and the panorama is not null, it also announces the description.
   */
  public void setPanoramaChangeHandler(PanoramaChangeHandler panoramaChangeHandler);
  public void setCamera(StreetViewPanoramaCamera streetViewPanoramaCamera, String panoId);
  /**
   * The radius is a boxed Integer and may be null, unlike the int radius of setPositionWithRadius.
   */
  public void loadPanorama(String panoId, LatLng latLng, Integer radius, StreetViewSource source);

  public void setPositionWithRadius(LatLng latLng, int radius);
  public void setPosition(LatLng latLng);
}
