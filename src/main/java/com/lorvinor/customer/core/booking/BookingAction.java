package com.lorvinor.customer.core.booking;

/**
 * A booking held back (e.g. by a dialog), to go on with when allowed.
 */
public interface BookingAction {

    /** Goes on with the booking. */
    void proceed();
}
