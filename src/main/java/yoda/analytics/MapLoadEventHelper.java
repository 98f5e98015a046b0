/*
 * Declares an empty class with no fields or methods.
 */
package yoda.analytics;

public class MapLoadEventHelper {
}
