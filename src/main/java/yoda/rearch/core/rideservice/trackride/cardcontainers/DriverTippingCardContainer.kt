/*
 * Epoxy controller that shows one driver tipping card whenever the bound
 * DriverTippingContainerData holds nested tipping data. That nested object is passed to the card
 * as its trackModel.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.DriverTippingContainerData
import yoda.rearch.core.rideservice.trackride.cards.DriverTippingCard
import yoda.rearch.core.rideservice.trackride.cards.DriverTippingCard_
import yoda.utils.ObjectsUtils

class DriverTippingCardContainer(owner: LifecycleOwner) : LifecycleEpoxyController(owner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    private var driverTippingData: DriverTippingContainerData? = null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        // The check is on the nested driverTippingData, not only the container. A container whose
        // inner field is null produces no card.
        if (driverTippingData?.driverTippingData != null) {
            val model = DriverTippingCard.UiModel()
            model.apply {
                trackModel = driverTippingData?.driverTippingData
            }
            val card = DriverTippingCard_().setText("driverTipping").uiModelData(model)
            cards.add(card)
        }
        return cards
    }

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
        // Null or other data types are ignored, so the last valid tipping data stays bound and
        // keeps producing its card.
        if(ObjectsUtils.isNonNull(data) && data is DriverTippingContainerData)
            driverTippingData = data
    }
}
