package com.lorvinor.resources;

/**
 * Holds a resource id of this library.
 */
public final class ResourceConstants {
  public static final int resourceId;

  static {
    // Assigned in a static block, so callers read it rather than inlining it.
    resourceId = 2131820544;
  }
}
