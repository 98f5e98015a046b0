/*
 * Three map states: idle, zooming, or moving; the enum carries no behaviour.
 */
package com.lorvinor.customer.map.utils;

public enum OlaMapStates {
    IDLE,
    ZOOMING,
    MOVING
}
