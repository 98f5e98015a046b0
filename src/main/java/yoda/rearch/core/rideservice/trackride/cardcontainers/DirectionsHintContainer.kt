/*
 * Builds a single pickup-directions hint card when the bound data carries directions, and wires
 * its click to the ride navigator's action handler. bindData keeps the latest
 * DirectionsContainerData, getModels rebuilds the list from it, and each build makes a new
 * HintSheetListener.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner

import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.Container
import com.lorvinor.garvoro.models.ContainerData

import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.core.rideservice.trackride.cardmodels.DirectionsContainerData
import yoda.rearch.core.rideservice.trackride.cards.DirectionsHintCard
import yoda.rearch.core.rideservice.trackride.cards.DirectionsHintCard_
import yoda.utils.ObjectsUtils

class DirectionsHintContainer(
    lifecycleOwner: LifecycleOwner
) : Container(lifecycleOwner) {

    /**
     * Replaced only by a DirectionsContainerData; null or any other type leaves the previous value
     * in place.
     */
    private var directionsData: DirectionsContainerData? = null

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
        // Cleared first so that a null directionsData or null directions yields an empty list
        // rather than the last card.
        models.clear()
        directionsData?.let {
            it.directions?.let { directionsModel ->
                val uiModel = DirectionsHintCard.UiModel()
                uiModel.directions = directionsModel
                // The handler is captured now, so a later bindData with another handler reaches
                // the card only after the next getModels.
                uiModel.listener = createCardListener(it.actionHandler)
                val directionsHintCard = DirectionsHintCard_()
                    .id("directionsPickupNote")
                    .uiModel(uiModel)
                models.add(directionsHintCard)
            }
        }
        return models
    }

    private fun createCardListener(handler: TrackRideNavigator.ActionHandler?): HintSheetListener {
        return HintSheetListener(handler)
    }

    override fun bindData(data: ContainerData?) {
        if (ObjectsUtils.isNonNull(data) && data is DirectionsContainerData) {
            directionsData = data
        }
    }

    private class HintSheetListener(
        private val handler: TrackRideNavigator.ActionHandler?
    ) : DirectionsHintCard.HintClickListener {
        override fun onHintClicked() {
            // Opens the pickup notes bottom sheet with no extras; with a null handler the click
            // does nothing.
            handler?.onAction(TrackRideNavigator.ActionType.PICKUP_NOTES_BOTTOM_SHEET, null)
        }
    }

}
