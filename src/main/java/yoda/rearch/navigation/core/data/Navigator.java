/*
 * Two-value enum choosing between ACTIVITY and FRAGMENT navigation.
 */
package yoda.rearch.navigation.core.data;

public enum Navigator {
    ACTIVITY,
    FRAGMENT
}
