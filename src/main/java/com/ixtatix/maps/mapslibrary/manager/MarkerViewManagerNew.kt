/*
 * Declares an empty internal class with no members, visible only within this module.
 */
package com.ixtatix.maps.mapslibrary.manager

internal class MarkerViewManagerNew
