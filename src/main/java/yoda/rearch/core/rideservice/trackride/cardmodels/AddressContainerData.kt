/*
 * Carries the pickup location and package details for an address card as immutable ContainerData.
 * The private constructor leaves the Builder as the only way to create one, and any detail that is
 * not set stays null.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.track.TrackResponseModel

internal class AddressContainerData private constructor(
    val pickupDetails: TrackResponseModel.RideLocationDetails?,
    val packageDetails: TrackResponseModel.PackageDetails?
) : ContainerData() {

    class Builder {
        private var pickupDetails: TrackResponseModel.RideLocationDetails? = null
        private var packageDetails: TrackResponseModel.PackageDetails? = null

        fun setPickupDetails(pickupDetails: TrackResponseModel.RideLocationDetails?): AddressContainerData.Builder {
            this.pickupDetails = pickupDetails
            return this
        }

        fun setPackageDetails(packageDetails: TrackResponseModel.PackageDetails?): AddressContainerData.Builder {
            this.packageDetails = packageDetails
            return this
        }

        /**
         * Reads the builder's current values, so one builder can produce several instances.
         */
        fun build() = AddressContainerData(pickupDetails, packageDetails)
    }
}
