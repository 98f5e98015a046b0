package com.lorvinor.customer.map.utils;

/**
 * The map move callback (MapMoveCallback) under the name some screens implement.
 */
public interface MapMovedCallback extends MapMoveCallback {
}
