/*
 * Two-value enum with constants CONTAINER and OVERLAY for navigation data.
 */
package yoda.rearch.navigation.core.data;

public enum Host {
    CONTAINER,
    OVERLAY
}
