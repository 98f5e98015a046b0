package com.lorvinor.customer.model.trackride;

/**
 * Allotment mode of a booking.
 */

public enum AllotmentMode {
    /**
     * Any code that relies on ordinal() breaks if these constants are reordered.
     */
    POST_ALLOTMENT,
    PRE_ALLOTMENT,
    SOFT_ALLOTMENT
}
