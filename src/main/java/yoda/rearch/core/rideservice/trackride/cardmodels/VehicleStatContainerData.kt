/*
 * Wraps a vehicle stat card from the track response as ContainerData. The private constructor
 * routes creation through the Builder, and the card stays null unless setVehicleStatCard is called
 * before build.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.track.TrackResponseModel

internal class VehicleStatContainerData private constructor(
    val vehicleStatCard: TrackResponseModel.VehicleStatCard?
) : ContainerData() {

    class Builder {
        private var vehicleStatCard: TrackResponseModel.VehicleStatCard? = null

        fun setVehicleStatCard(vehicleStatCard: TrackResponseModel.VehicleStatCard?): Builder {
            this.vehicleStatCard = vehicleStatCard
            return this
        }

        fun build() : VehicleStatContainerData {
            return VehicleStatContainerData(vehicleStatCard)
        }
    }
}
