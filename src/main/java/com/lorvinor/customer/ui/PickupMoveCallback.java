package com.lorvinor.customer.ui;

/**
 * Follows the moves of the pickup on the map.
 */
public class PickupMoveCallback {
}
