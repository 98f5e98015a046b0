/*
 * Carries trip details and a click callback to a container; instances are made only through the
 * companion builder.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.ride.cancel.TripDetails

class TripDetailsData private constructor(
    val tripDetails: TripDetails?,
    val listener: (() -> Unit)?
) : ContainerData() {
    /**
     * Builder state lives in the companion object, so it is shared by all callers, and a value set
     * once carries into later builds until it is overwritten.
     */
    companion object TripDetailsBuilder {
        private var currentTripDetails: TripDetails? = null
        private var currentListener: (() -> Unit)? = null

        /**
         * Uses whatever was last set; a value never set stays null.
         */
        fun build(): TripDetailsData {
            return TripDetailsData(currentTripDetails, currentListener)
        }

        fun withListener(listener: () -> Unit): TripDetailsBuilder {
            currentListener = listener
            return this
        }

        fun withTripDetails(tripDetails: TripDetails): TripDetailsBuilder {
            currentTripDetails = tripDetails
            return this
        }
    }
}
