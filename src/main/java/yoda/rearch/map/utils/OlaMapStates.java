/*
 * Four interaction states of the map: idle, zooming, moving, or multi-touch.
 */
package yoda.rearch.map.utils;

public enum  OlaMapStates {
    IDLE,
    ZOOMING,
    MOVING,
    MULTITOUCH;
}
