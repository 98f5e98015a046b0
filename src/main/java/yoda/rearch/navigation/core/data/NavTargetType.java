/*
 * Tells NavGraphData entries apart as activity or fragment targets.
 */
package yoda.rearch.navigation.core.data;

public enum NavTargetType {
    ACTIVITY,
    FRAGMENT
}
