/*
 * Declares an empty public class that holds no state and offers no behavior.
 */
package com.ixtatix.maps.navigation.v5.utils.span;

public class SpanUtils {
}
