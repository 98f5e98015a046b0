/*
 * Epoxy controller that shows a single pickup-notes hint card when the bound
 * DirectionsContainerData carries pickup notes. Tapping the card is routed to the container's
 * navigationHandler, which asks for the pickup notes bottom sheet.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.core.rideservice.trackride.cardmodels.DirectionsContainerData
import yoda.rearch.core.rideservice.trackride.cards.DirectionsHintCard
import yoda.rearch.core.rideservice.trackride.cards.DirectionsHintCard_
import yoda.utils.ObjectsUtils

class DirectionsCardContainer(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    private var directionsData: DirectionsContainerData? = null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        // No card is added when either the container or its pickupNotes is null. Either case
        // returns the freshly cleared list.
        directionsData?.let { directionsContainerData ->
            directionsContainerData.pickupNotes?.let {
                val model = DirectionsHintCard.UiModel().apply {
                    directionInfo = it
                    // A new listener wrapping the current navigationHandler is created on every
                    // rebuild, so it always reflects the last bound data.
                    listener = createNavigationListener(directionsContainerData.navigationHandler)
                }
                val card = DirectionsHintCard_().setText("directionsPickupNote").uiModelData(model)
                cards.add(card)
            }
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
        // A null or differently typed argument keeps the previously bound directions data.
        if (ObjectsUtils.isNonNull(data) && data is DirectionsContainerData)
            directionsData = data
    }

    private fun createNavigationListener(navigationEvent: TrackRideNavigator.TrackRideActionListener?): DirectionsNavigationListener {
        return DirectionsNavigationListener(navigationEvent)
    }

    /**
     * Adapts a card click into a TrackRideNavigator action. When the handler is null, the click
     * does nothing.
     */
    private class DirectionsNavigationListener(private val navigationHandler: TrackRideNavigator.TrackRideActionListener?) : DirectionsHintCard.DirectionsHintListener {

        override fun onHintClick() {
            // No payload accompanies the bottom-sheet action.
            navigationHandler?.onAction(TrackRideNavigator.TrackRideAction.PICKUP_NOTES_BOTTOM_SHEET, null)
        }
    }
}
