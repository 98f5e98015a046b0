/*
 * Lists six movement states, from IDLE through gesture-driven and programmatic moves.
 */
package yoda.rearch.map.utils;

public enum MapMoveState {
    IDLE, ZOOMING, MOVING, MULTITOUCH, PROGRAMMATIC, MOVING_PROGRAMMATIC;
}
