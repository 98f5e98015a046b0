/*
 * Immutable value holder for the trip-details compose screen. It carries the caller source, trip
 * details, address bar handler, extra params, controller and payment instrument. Only
 * tripDetailsCallerSource is non-null, and equality compares all six fields.
 */
package yoda.rearch.core.rideservice.cancelworkflow

import com.lorvinor.composeui.cancel.AddressBarController
import com.lorvinor.customer.payments.models.InstrumentItem
import yoda.rearch.models.ride.cancel.TripDetails

data class TripDetailsComposeDataGenerator(
    val tripDetailsCallerSource: TripDetailsCallerSource,
    val tripDetailsData: TripDetails?,
    val addressBarClickHandler: AddressBarClickHandler?,
    val addressBarExtraParams: AddressBarExtraParams?,
    val addressBarComposeData: AddressBarController?,
    val paymentMode: InstrumentItem?
)
