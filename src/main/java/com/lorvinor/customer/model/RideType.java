package com.lorvinor.customer.model;

/**
 * Used to differentiate among the available ride cetegories
 *
 * P2P  - point to point journey (within local)
 * RENTAL - rental journey
 * OUTSTATION - outstation journey
 *
 */

public enum RideType {
    /**
     * Declaration order fixes ordinal(), so reordering changes ordinal-based values.
     */
    P2P,
    RENTAL,
    OUTSTATION
}
