/*
 * The two outcomes of a map move: FINISHED or CANCELED.
 */
package yoda.rearch.map.utils;

public enum MoveResult {
    FINISHED, CANCELED;
}
