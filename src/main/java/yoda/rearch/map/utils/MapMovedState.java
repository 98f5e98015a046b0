/*
 * Two outcomes of a map movement: it finished or was canceled.
 */
package yoda.rearch.map.utils;

public enum MapMovedState {
    FINISHED,
    CANCELED;
}
