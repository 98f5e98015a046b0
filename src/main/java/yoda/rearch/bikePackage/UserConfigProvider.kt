/*
 * Returns the current customer session by reading the booking repository's live details value each
 * time it is called, or null when that value is unset.
 */
package yoda.rearch.bikePackage

import com.lorvinor.customer.model.CustomerSession

import yoda.rearch.core.BookingRepository

object UserConfigProvider : () -> CustomerSession? {

    override fun invoke(): CustomerSession? {
        // Null passes through the cast.
        return BookingRepository.getInstance().detailsLive.value as CustomerSession?
    }
}
