/*
 * Declares what an overlay of a building's levels exposes: its id, its levels, the active level
 * index and counts, and its outlines. It also exposes drawing properties, visibility, enabled and
 * clickable flags, and removal.
 */
package com.google.android.maps.view;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Level;

import java.util.List;

/**
 * An interface that represents an overlay showing an indoor building's levels.
 */
public interface IndoorLevelView {
  public void setOutline(List<LatLng> points);

  public java.lang.String getId();

  public void setBuildingOutlines(List<List<LatLng>> outline);

  public int getActiveLevelIndex();

  public boolean isVisible();

  public Level[] getLevels();

  void remove();

  public float getZIndex();

  public boolean isEnabled();

  public boolean isClickable();

  public float getStrokeWidth();

  public int getLevelCount();

  public int getBuildingCount();
}
