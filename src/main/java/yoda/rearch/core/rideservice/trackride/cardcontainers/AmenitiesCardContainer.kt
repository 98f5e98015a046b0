/*
 * Epoxy controller that shows at most one merchandising card, built from the feature cards of the
 * last bound AmenitiesContainerData. bindContainer stores the data and getModels rebuilds the card
 * list from it.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.AmenitiesContainerData
import yoda.rearch.core.rideservice.trackride.cards.TrackMerchandisingCard
import yoda.rearch.core.rideservice.trackride.cards.TrackMerchandisingCard_

class AmenitiesCardContainer(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    private var amenitiesData: AmenitiesContainerData? = null

    /**
     * The same list instance is cleared and refilled on every call. A null container or null
     * featureCards yields an empty list.
     */
    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        amenitiesData?.featureCards?.let {
            val model =
                TrackMerchandisingCard.UiModel().apply { featureCards = it }
            val card =
                TrackMerchandisingCard_().stableId("merchandising_card").uiModel(model)
            cards.add(card)
        }
        return cards
    }

    /**
     * The lifecycle callbacks are required by the base controller and do nothing here.
     */
    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    override fun bindContainer(data: ContainerData?) {
        // Anything that is not an AmenitiesContainerData, null included, resets the data to null,
        // so the next getModels returns no card.
        amenitiesData = data as? AmenitiesContainerData
    }
}
