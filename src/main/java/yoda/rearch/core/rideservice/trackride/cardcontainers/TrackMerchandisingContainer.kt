/*
 * Builds one merchandising card from the feature cards of bound amenities data, rebuilding its
 * list on each getModels call. Unlike the Container classes here, it extends
 * LifecycleEpoxyController, binds through bindContainer and keys its model with stableId.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner

import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData

import yoda.rearch.core.rideservice.trackride.cardmodels.AmenitiesContainerData
import yoda.rearch.core.rideservice.trackride.cards.TrackMerchandisingCard
import yoda.rearch.core.rideservice.trackride.cards.TrackMerchandisingCard_

class TrackMerchandisingContainer(
    lifecycleOwner: LifecycleOwner,
) : LifecycleEpoxyController(lifecycleOwner) {
    private val models: MutableList<EpoxyModel<*>> = ArrayList()
    private var amenitiesData: AmenitiesContainerData? = null

    override fun bindContainer(data: ContainerData?) {
        // The safe cast sets the field to null for null or any other type, so such a binding
        // removes the card rather than keeping old data.
        amenitiesData = data as? AmenitiesContainerData
    }

    override fun onCreate() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun getModels(): List<EpoxyModel<*>> {
        models.clear()
        // A non-null but empty featureCards list still produces the card.
        amenitiesData?.featureCards?.let {
            val uiModel = TrackMerchandisingCard.UiModel()
            uiModel.featureCards = it
            val merchandisingCard = TrackMerchandisingCard_()
                .stableId("merchandising_card")
                .uiModel(uiModel)
            models.add(merchandisingCard)
        }
        return models
    }
}
