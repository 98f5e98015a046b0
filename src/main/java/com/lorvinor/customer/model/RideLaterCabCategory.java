/*
 * Closed set of three categories; ordinal() follows the declaration order P2P, RENTAL, OUTSTATION.
 */
package com.lorvinor.customer.model;

public enum RideLaterCabCategory {
    P2P, RENTAL, OUTSTATION
}
