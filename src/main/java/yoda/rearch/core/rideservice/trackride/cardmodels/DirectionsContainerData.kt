/*
 * Pairs pickup notes from the track response with the listener that receives track-ride actions,
 * as ContainerData created only through its Builder. The setters can be called in any order, and
 * each returns the builder for chaining. Any value left unset reaches build as null.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.models.track.TrackResponseModel

internal class DirectionsContainerData private constructor(
    val pickupNotes: TrackResponseModel.PickupNotes?,
    val navigationHandler: TrackRideNavigator.TrackRideActionListener?
) : ContainerData() {

    class Builder {
        private var navigationHandler: TrackRideNavigator.TrackRideActionListener? = null
        private var pickupNotes: TrackResponseModel.PickupNotes? = null

        fun setPickupNotes(pickupNotes: TrackResponseModel.PickupNotes?): Builder {
            this.pickupNotes = pickupNotes
            return this
        }

        fun setNavigationHandler(navigationEvent: TrackRideNavigator.TrackRideActionListener?): Builder {
            this.navigationHandler = navigationEvent
            return this
        }

        fun build() = DirectionsContainerData(pickupNotes, navigationHandler)
    }
}
