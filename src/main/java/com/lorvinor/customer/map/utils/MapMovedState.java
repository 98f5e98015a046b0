/*
 * Two outcomes a map move can end with: finished or canceled.
 */
package com.lorvinor.customer.map.utils;

public enum MapMovedState {
    FINISHED,
    CANCELED
}
