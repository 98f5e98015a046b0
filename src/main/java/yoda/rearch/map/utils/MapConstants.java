/*
 * Declares a final class that has no fields or methods.
 */
package yoda.rearch.map.utils;

public final class MapConstants {
}
