/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtatix.maps.navigation.v5.utils.abbreviation;

public class StringAbbreviator {
}
