/*
 * Enumerates two map states, IDLE and MOVING, with no extra data.
 */
package com.ixtatix.mapsorchestrator;

public enum  MapState {
    IDLE,
    MOVING
}
