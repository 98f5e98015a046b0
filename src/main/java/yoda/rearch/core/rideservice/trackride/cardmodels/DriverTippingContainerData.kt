/*
 * Wraps driver tipping card data as ContainerData. Unlike most classes here, its constructor is
 * public, so the Builder is optional, and the data may be null either way.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.track.DriverTippingCardData

internal class DriverTippingContainerData(val driverTippingData: DriverTippingCardData?) : ContainerData() {
    class Builder {
        private var driverTippingData: DriverTippingCardData? = null

        fun setDriverTippingData(driverTippingData: DriverTippingCardData?): Builder {
            this.driverTippingData = driverTippingData
            return this
        }

        fun build() = DriverTippingContainerData(driverTippingData)
    }
}
