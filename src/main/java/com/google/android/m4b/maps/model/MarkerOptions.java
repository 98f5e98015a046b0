/*
 * Collects the settings that a Marker copies in its constructor. Every field has a default except
 * position, icon, title and snippet, which stay null until set. Several one-letter methods are
 * further names for the full setters and simply forward to them. The overloads of a differ by
 * argument types, so a(float) sets the z-index while a(float, float) sets the anchor.
 */
package com.google.android.m4b.maps.model;

/**
 * What a marker is made from: position, icon, anchor, rotation, title and the rest. Every setter
 * returns these options, so calls chain.
 */
public final class MarkerOptions {
  private LatLng position;
  private a_2 icon;
  /**
   * The default anchor of 0.5, 1.0 puts the icon's bottom centre on the position.
   */
  private float anchorU = 0.5F;
  private float anchorV = 1.0F;
  /**
   * The default info-window anchor of 0.5, 0.0 is the icon's top centre.
   */
  private float infoWindowAnchorU = 0.5F;
  private float infoWindowAnchorV = 0.0F;
  private float rotation;
  /**
   * Alpha defaults to 1 and visible to true; rotation, z-index, flat and draggable start at zero
   * or false.
   */
  private float alpha = 1.0F;
  private float zIndex;
  private boolean visible = true;
  private boolean flat;
  private boolean draggable;
  private String title;
  private String snippet;

  public MarkerOptions position(h_2 latLng) {
    // Null is rejected rather than stored. A marker built before position is ever called still
    // receives a null position from getPosition.
    if (latLng == null) {
      throw new IllegalArgumentException("latlng cannot be null - a position is required.");
    }
    this.position = LatLng.of(latLng);
    return this;
  }

  public MarkerOptions a(h_2 latLng) {
    return position(latLng);
  }

  public MarkerOptions r(h_2 latLng) {
    return position(latLng);
  }

  public MarkerOptions icon(a_2 icon) {
    this.icon = icon;
    return this;
  }

  public MarkerOptions a(a_2 icon) {
    return icon(icon);
  }

  public MarkerOptions n(a_2 icon) {
    return icon(icon);
  }

  /**
   * The point of the icon that sits on the position, as fractions of its width and height.
   */
  public MarkerOptions anchor(float u, float v) {
    // Values are stored as given, with no range check; for instance, 0, 0 is the top-left corner.
    this.anchorU = u;
    this.anchorV = v;
    return this;
  }

  /**
   * Two floats select this overload; like b, it forwards to anchor.
   */
  public MarkerOptions a(float u, float v) {
    return anchor(u, v);
  }

  public MarkerOptions b(float u, float v) {
    return anchor(u, v);
  }

  public MarkerOptions infoWindowAnchor(float u, float v) {
    this.infoWindowAnchorU = u;
    this.infoWindowAnchorV = v;
    return this;
  }

  public MarkerOptions rotation(float rotation) {
    this.rotation = rotation;
    return this;
  }

  public MarkerOptions s(float rotation) {
    return rotation(rotation);
  }

  public MarkerOptions alpha(float alpha) {
    this.alpha = alpha;
    return this;
  }

  public MarkerOptions zIndex(float zIndex) {
    this.zIndex = zIndex;
    return this;
  }

  /**
   * This overload takes one float, unlike a(float, float) above, and forwards to zIndex.
   */
  public MarkerOptions a(float zIndex) {
    return zIndex(zIndex);
  }

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions t(String title) {
    return title(title);
  }

  public MarkerOptions snippet(String snippet) {
    this.snippet = snippet;
    return this;
  }

  public MarkerOptions visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public MarkerOptions flat(boolean flat) {
    this.flat = flat;
    return this;
  }

  public MarkerOptions draggable(boolean draggable) {
    this.draggable = draggable;
    return this;
  }

  public LatLng getPosition() {
    return position;
  }

  public a_2 getIcon() {
    return icon;
  }

  public float getAnchorU() {
    return anchorU;
  }

  public float getAnchorV() {
    return anchorV;
  }

  public float getInfoWindowAnchorU() {
    return infoWindowAnchorU;
  }

  public float getInfoWindowAnchorV() {
    return infoWindowAnchorV;
  }

  public float getRotation() {
    return rotation;
  }

  public float getAlpha() {
    return alpha;
  }

  public float getZIndex() {
    return zIndex;
  }

  public String getTitle() {
    return title;
  }

  public String getSnippet() {
    return snippet;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isFlat() {
    return flat;
  }

  public boolean isDraggable() {
    return draggable;
  }
}
