/*
 * Turns the address container data bound to this controller into at most one address card for an
 * Epoxy list. bindContainer stores the data, and each getModels call rebuilds the model list from
 * it through buildAddressUiModel. The pickup stop, the last waypoint and the package details are
 * copied into one AddressCard.UiModel. Until usable data has been bound, getModels returns an
 * empty list.
 */
package yoda.rearch.core.rideservice.trackride

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.AddressContainerData
import yoda.rearch.core.rideservice.trackride.cards.AddressCard
import yoda.rearch.core.rideservice.trackride.cards.AddressCard_
import yoda.utils.ObjectsUtils

class AddressSectionController(lifecycleOwner: LifecycleOwner)
    : LifecycleEpoxyController(lifecycleOwner) {

    /**
     * The lifecycle hooks do nothing, so the card's content depends only on the data from
     * bindContainer.
     */
    override fun onCreate() {}
    override fun onStart() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onStop() {}
    override fun onDestroy() {}

    /**
     * This list is reused across getModels calls and cleared each time, so callers get the same
     * list instance back.
     */
    private val models: MutableList<EpoxyModel<*>> = ArrayList()
    private var addressData: AddressContainerData? = null

    /**
     * The pickup fills cityName, addressLine and cityNote. The last waypoint fills country,
     * pinCode and countryNote. Package tags "pickup" and "drop" fill pinCodeNote and landmark. Any
     * missing part leaves its fields at the UiModel defaults.
     */
    private fun buildAddressUiModel(): AddressCard.UiModel {
        val uiModel = AddressCard.UiModel()
        if (ObjectsUtils.isNonNull(addressData)) {
            val packageDetails = addressData?.packageDetails
            val pickupDetails = addressData?.pickupDetails

            pickupDetails?.let {
                val delivery = pickupDetails.pickup
                val waypoints = pickupDetails.waypoints

                //adding pickup details in address card
                delivery?.let {
                    uiModel.cityName = delivery.name
                    uiModel.addressLine = delivery.address
                    uiModel.cityNote = delivery.phoneNumber
                }

                //adding drop details in address card
                if (!waypoints.isNullOrEmpty() && waypoints.size - 1 < waypoints.size) {
                    // Only the final waypoint is shown as the drop; with three waypoints, index 2
                    // is used and indices 0 and 1 are ignored.
                    waypoints[waypoints.size - 1].let {
                        uiModel.country = it.name
                        uiModel.pinCode = it.address
                        uiModel.countryNote = it.phoneNumber
                    }

                }
            }
            packageDetails?.let {
                uiModel.title = packageDetails.deliveryText
                uiModel.pinCodeNote = packageDetails.tags?.get("pickup")
                uiModel.landmark = packageDetails.tags?.get("drop")
            }
        }
        return uiModel
    }

    override fun getModels(): MutableList<EpoxyModel<*>> {
        models.clear()
        // The card is built only when data has been bound, so an unbound controller yields an
        // empty list.
        addressData?.let {
            val card = AddressCard_()
                    .setText("address")
                    .uiModelData(buildAddressUiModel())
            models.add(card)
        }
        return models

    }

    override fun bindContainer(data: ContainerData?) {
        // Null or other container types are ignored, so the previously bound address stays in
        // place rather than being cleared.
        if (ObjectsUtils.isNonNull(data) && data is AddressContainerData) {
            addressData = data
        }
    }
}
