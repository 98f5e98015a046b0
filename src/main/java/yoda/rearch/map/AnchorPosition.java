/*
 * The five anchor positions, four corners and bottom centre, that an AnchoredView can take.
 */
package yoda.rearch.map;

public enum AnchorPosition {
    TOP_LEFT,
    BOTTOM_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_CENTER
}
