/*
 * Holds the in-ride engagement store that RideExpCardContainer reads its card state from, as
 * ContainerData made only through the Builder. If the store is never set, the container shows no
 * card.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.composeui.models.track.InRideEngagementStore
import com.lorvinor.garvoro.models.ContainerData

class RideExpCardContainerData private constructor (
    val engagementModel: InRideEngagementStore?) : ContainerData() {
    class Builder {

        private var engagementModel: InRideEngagementStore? = null

        fun setEngagementModel(inRideEngagementModel: InRideEngagementStore?) : Builder {
            this.engagementModel = inRideEngagementModel
            return this
        }

        fun build() = RideExpCardContainerData(engagementModel)
    }
}
