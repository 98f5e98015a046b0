/*
 * Holds a nullable string-to-string map of banner cards as ContainerData. Only the Builder can
 * create it, and the map stays null unless setBannerCards is called.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData

internal class BannerCardContainerData private constructor(
    val bannerCards: Map<String, String>?
) : ContainerData() {

    class Builder {
        private var bannerCards: Map<String, String>? = null

        fun setBannerCards(bannerCardList: Map<String, String>?): Builder {
            bannerCards = bannerCardList
            return this
        }

        fun build() = BannerCardContainerData(bannerCards)
    }
}
