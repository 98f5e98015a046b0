/*
 * Declares an empty public class with no fields or methods of its own.
 */
package yoda.rearch.map.utils;

public class LatLngInterpolator$LinearFixed {
}
