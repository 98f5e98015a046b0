/*
 * Wraps an optional list of feature cards as ContainerData, created only through its Builder;
 * build passes along the list it was given, or null when setFeatureCards was never called.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.models.track.TrackResponseModel

internal class AmenitiesContainerData private constructor(
    val featureCards: List<TrackResponseModel.FeatureCards>?
) : ContainerData() {

    class Builder {
        private var featureCards: List<TrackResponseModel.FeatureCards>? = null

        fun setFeatureCards(featureCards: List<TrackResponseModel.FeatureCards>?): AmenitiesContainerData.Builder {
            this.featureCards = featureCards
            return this
        }

        fun build() = AmenitiesContainerData(featureCards)
    }
}
