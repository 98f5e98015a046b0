/*
 * Names the two layers NavGraphData assigns to fragment destinations.
 */
package yoda.rearch.navigation.core.data;

public enum NavGraphLayer {
    CONTAINER,
    OVERLAY
}
