/*
 * Turns bound address data into at most one Epoxy card for a ride-tracking screen. bindData keeps
 * the data only when it is AddressContainerData, and getModels then rebuilds the list with a
 * single AddressCard whose UiModel buildUiModel fills from the pickup, the final waypoint and the
 * package details. getModels returns an empty list until bindData has stored matching data. The
 * lifecycle callbacks do nothing.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.Container
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.AddressContainerData
import yoda.rearch.core.rideservice.trackride.cards.AddressCard
import yoda.rearch.core.rideservice.trackride.cards.AddressCard_
import yoda.utils.ObjectsUtils

class AddressContainer(
    lifecycleOwner: LifecycleOwner
) : Container(lifecycleOwner) {
    /**
     * Reused across calls and cleared at the start of each getModels, so the returned list holds
     * only the current card.
     */
    private val models = ArrayList<EpoxyModel<*>>()
    private var containerData: AddressContainerData? = null

    /**
     * UiModel fields whose source part is null keep their defaults.
     */
    private fun buildUiModel(): AddressCard.UiModel {
        val uiModel = AddressCard.UiModel()
        if (ObjectsUtils.isNotNull(containerData)) {
            val data = containerData?.packageDetails
            val routeDetails = containerData?.routeDetails
            if (routeDetails != null) {
                val pickup = routeDetails.pickup
                val waypoints = routeDetails.waypoints
                if (pickup != null) {
                    uiModel.pickupName = pickup.name
                    uiModel.pickupAddress = pickup.address
                    uiModel.pickupPhoneNumber = pickup.phoneNumber
                }

                // The last waypoint is the drop location
                if (waypoints != null && waypoints.isNotEmpty()) {
                    // With three waypoints, dropIndex is 2, the final entry.
                    val dropIndex = waypoints.size - 1
                    if (dropIndex < waypoints.size) {
                        val WayPoint = waypoints[dropIndex]
                        uiModel.dropName = WayPoint.name
                        uiModel.dropAddress = WayPoint.address
                        uiModel.dropPhoneNumber = WayPoint.phoneNumber
                    }
                }
            }
            data?.let {
                uiModel.deliveryText = it.deliveryText
                // A null tags map leaves both tags null.
                uiModel.pickupTag = it.tags?.get("pickup")
                uiModel.dropTag = it.tags?.get("drop")
            }
        }
        return uiModel
    }

    override fun getModels(): List<EpoxyModel<*>> {
        models.clear()
        containerData?.let {
            // The fixed id lets Epoxy treat each rebuilt card as the same item.
            models.add(AddressCard_()
                    .id("address")
                    .uiModel(buildUiModel()))
        }
        return models
    }

    /**
     * Null or any other data type leaves the previously stored data in place.
     */
    override fun bindData(data: ContainerData?) {
        if (ObjectsUtils.isNotNull(data)) {
            if (data is AddressContainerData) {
                containerData = data
            }
        }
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
}
