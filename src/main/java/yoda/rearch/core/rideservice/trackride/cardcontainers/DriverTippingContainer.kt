/*
 * Produces one driver tipping card when the bound data has tip details and none otherwise,
 * rebuilding the list from the stored data on each getModels call.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner

import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.Container
import com.lorvinor.garvoro.models.ContainerData

import yoda.rearch.core.rideservice.trackride.cardmodels.DriverTippingContainerData
import yoda.rearch.core.rideservice.trackride.cards.DriverTippingCard
import yoda.rearch.core.rideservice.trackride.cards.DriverTippingCard_
import yoda.utils.ObjectsUtils

class DriverTippingContainer(
    owner: LifecycleOwner
) : Container(owner) {

    /**
     * Kept from the last bindData given a DriverTippingContainerData; other types are ignored, so
     * the old value stays.
     */
    private var tippingData: DriverTippingContainerData? = null

    private val models: MutableList<EpoxyModel<*>> = ArrayList()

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

    override fun getModels(): MutableList<EpoxyModel<*>> {
        models.clear()
        // Only non-null tipDetails gives a card; a null tippingData also fails this check and
        // leaves the list empty.
        if (tippingData?.tipDetails != null) {
            val  uiModel = DriverTippingCard.UiModel()
            uiModel.tipDetails = tippingData?.tipDetails
            val tippingCard = DriverTippingCard_()
                .id("driverTipping")
                .uiModel(uiModel)
            models.add(tippingCard)
        }
        return models
    }

    override fun bindData(data: ContainerData?) {
        if (ObjectsUtils.isNonNull(data) && data is DriverTippingContainerData) {
            tippingData = data
        }
    }

}
