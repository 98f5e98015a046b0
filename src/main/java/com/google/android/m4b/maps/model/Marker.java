/*
 * Holds a marker's mutable display state, copied from its options, and reports removal and
 * info-window changes to an optional Owner. Each instance gets an id from a static counter, and
 * equality and hashing go by that id alone. remove and the info-window methods change their flag
 * first and notify the owner only on a real change, so repeated calls stay silent. A null owner
 * just skips notification.
 */
package com.google.android.m4b.maps.model;

/**
 * A marker on a map, made from MarkerOptions. Its state can change after it is added; remove()
 * takes it off its map.
 */
public class Marker {
  /**
   * Told when a marker leaves its map or its info window opens or closes.
   */
  public interface Owner {
    void onRemove(Marker marker);

    void onInfoWindow(Marker marker, boolean shown);
  }

  /**
   * Shared by all markers, and only read and bumped under the class lock below, so concurrent
   * constructors do not hand out the same id.
   */
  private static int nextId;

  private final String id;
  private final Owner owner;
  private LatLng position;
  private a_2 icon;
  private float anchorU;
  private float anchorV;
  private float infoWindowAnchorU;
  private float infoWindowAnchorV;
  private float rotation;
  private float alpha;
  private float zIndex;
  private boolean visible;
  private boolean flat;
  private boolean infoWindowShown;
  private boolean removed;
  private String title;
  private String snippet;
  private Object tag;

  public Marker(MarkerOptions options, Owner owner) {
    synchronized (Marker.class) {
      // Ids run m0, m1, m2 and so on, in construction order.
      this.id = "m" + nextId++;
    }
    this.owner = owner;
    this.position = options.getPosition();
    this.icon = options.getIcon();
    this.anchorU = options.getAnchorU();
    this.anchorV = options.getAnchorV();
    this.infoWindowAnchorU = options.getInfoWindowAnchorU();
    this.infoWindowAnchorV = options.getInfoWindowAnchorV();
    this.rotation = options.getRotation();
    this.alpha = options.getAlpha();
    this.zIndex = options.getZIndex();
    this.visible = options.isVisible();
    this.flat = options.isFlat();
    this.title = options.getTitle();
    this.snippet = options.getSnippet();
  }

  public String getId() {
    return id;
  }

  /**
   * The removed flag is set before the callback, so a nested remove from within onRemove returns
   * early. Setters still work after removal.
   */
  public void remove() {
    if (removed) {
      return;
    }
    removed = true;
    if (owner != null) {
      owner.onRemove(this);
    }
  }

  public boolean isRemoved() {
    return removed;
  }

  public LatLng getPosition() {
    return position;
  }

  /**
   * Unlike setTitle or setIcon, this setter cannot clear the position. A LatLng is stored as
   * given, and other points are converted.
   */
  public void setPosition(h_2 latLng) {
    if (latLng == null) {
      throw new IllegalArgumentException("latlng cannot be null - a position is required.");
    }
    this.position = LatLng.of(latLng);
  }

  public a_2 getIcon() {
    return icon;
  }

  public void setIcon(a_2 icon) {
    this.icon = icon;
  }

  public void setAnchor(float u, float v) {
    this.anchorU = u;
    this.anchorV = v;
  }

  public float getAnchorU() {
    return anchorU;
  }

  public float getAnchorV() {
    return anchorV;
  }

  public void setInfoWindowAnchor(float u, float v) {
    this.infoWindowAnchorU = u;
    this.infoWindowAnchorV = v;
  }

  public float getRotation() {
    return rotation;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public float getAlpha() {
    return alpha;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  public float getZIndex() {
    return zIndex;
  }

  public void setZIndex(float zIndex) {
    this.zIndex = zIndex;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    // Hiding a marker also closes its info window, which notifies the owner if a window was open.
    if (!visible) {
      hideInfoWindow();
    }
  }

  public boolean isFlat() {
    return flat;
  }

  public void setFlat(boolean flat) {
    this.flat = flat;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSnippet() {
    return snippet;
  }

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  /**
   * Opens the info window; a marker that is hidden or has no title shows none.
   */
  public void showInfoWindow() {
    // The title is checked only here, so clearing it later leaves an open window open.
    if (!visible || title == null || infoWindowShown) {
      return;
    }
    infoWindowShown = true;
    if (owner != null) {
      owner.onInfoWindow(this, true);
    }
  }

  public void hideInfoWindow() {
    if (!infoWindowShown) {
      return;
    }
    infoWindowShown = false;
    if (owner != null) {
      owner.onInfoWindow(this, false);
    }
  }

  public boolean isInfoWindowShown() {
    return infoWindowShown;
  }

  @Override
  public boolean equals(Object other) {
    // Equality goes by id alone, so a marker equals only one that shares its id, whatever its
    // other state.
    return other instanceof Marker && id.equals(((Marker) other).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
