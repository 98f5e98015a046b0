/*
 * Epoxy controller that builds one vehicle statistics card from the bound
 * VehicleStatContainerData. It keeps only complete stat entries and sets title and subtitle only
 * from non-blank text.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.VehicleStatContainerData
import yoda.rearch.core.rideservice.trackride.cards.VehicleStatCard
import yoda.rearch.core.rideservice.trackride.cards.VehicleStatCard_

class VehicleStatCardContainer(lifecycleOwner: LifecycleOwner) :
    LifecycleEpoxyController(lifecycleOwner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    private var vehicleStatData: VehicleStatContainerData? = null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()

        // A null container or null vehicleStatCard leaves the list empty.
        vehicleStatData?.vehicleStatCard?.let { vehicleStatCard ->
            val vehicleStatCardUiModel = VehicleStatCard.UiModel()

            // Keeps entries whose captionText and valueText are both non-null, copied into a new
            // ArrayList. For example, three stats with one null valueText give two, and a null
            // vehicleStats list stays null.
            vehicleStatCardUiModel.vehicleStats = vehicleStatCard.vehicleStats?.filterTo(
                ArrayList(),
                { vehicleStats ->
                    return@filterTo vehicleStats.captionText != null && vehicleStats.valueText != null
                })

            // Blank or null header and sub-header leave the UiModel defaults unchanged.
            vehicleStatCard.headerText?.let {
                if (!it.isBlank()) vehicleStatCardUiModel.title = it
            }
            vehicleStatCard.subHeaderText?.let {
                if (!it.isBlank()) vehicleStatCardUiModel.subTitle = it
            }

            val card = VehicleStatCard_().stableId("stats_card").uiModel(vehicleStatCardUiModel)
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
        // Any other type, or null, resets the data to null, so no stats card is built afterwards.
        vehicleStatData = data as? VehicleStatContainerData
    }
}
