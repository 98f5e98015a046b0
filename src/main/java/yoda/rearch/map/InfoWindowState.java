package yoda.rearch.map;

/**
 * Enum for InfoWindow State.
 */
public enum InfoWindowState {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_CENTER
}
