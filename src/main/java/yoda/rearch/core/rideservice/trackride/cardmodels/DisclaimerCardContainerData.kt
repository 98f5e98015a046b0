/*
 * Wraps a TrackResponseModel.DisclaimerCard2 as ContainerData. The private constructor means
 * instances come only from the Builder, whose card stays null until setDisclaimerCard is called.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.track.TrackResponseModel

internal class DisclaimerCardContainerData private constructor(
    val disclaimerCard: TrackResponseModel.DisclaimerCard2?
) : ContainerData() {

    class Builder {
        private var disclaimerCard: TrackResponseModel.DisclaimerCard2? = null

        fun setDisclaimerCard(disclaimerCard: TrackResponseModel.DisclaimerCard2?): Builder {
            this.disclaimerCard = disclaimerCard
            return this
        }

        fun build() = DisclaimerCardContainerData(disclaimerCard)
    }
}
