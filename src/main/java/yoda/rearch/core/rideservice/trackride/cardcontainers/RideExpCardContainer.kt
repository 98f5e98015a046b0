/*
 * Renders the in-ride engagement feed card from an InRideEngagementStore and logs its first
 * impression. bindContainer sets or clears the held data. Each getModels call reads the store's
 * current state value into a fresh UiModel, so the card reflects whatever state the store holds
 * when the models are rebuilt.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.composeui.models.track.InRideEngagementData
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.TrackRideAnalytics
import yoda.rearch.core.rideservice.trackride.cardmodels.RideExpCardContainerData
import yoda.rearch.core.rideservice.trackride.cards.RideEngagementFeedCard
import yoda.rearch.core.rideservice.trackride.cards.RideEngagementFeedCard_

class RideExpCardContainer(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private val cards: MutableList<EpoxyModel<*>> = mutableListOf()
    private var containerData: RideExpCardContainerData? = null
    /**
     * Set after the first card is built and never reset, so trackCardShown fires at most once per
     * container instance.
     */
    private var analyticsSent = false

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        containerData?.let {
            it.engagementModel?.let { engagement ->
                val rideExpCard = RideEngagementFeedCard_().stableId("ride_exp_card")
                    .uiModel(
                        RideEngagementFeedCard.UiModel().apply {
                            // state.value must be null or an InRideEngagementData, because any
                            // other type makes this cast throw. When it is null, the UiModel keeps
                            // its defaults, but the card is still added.
                            val engagementValue = engagement.state.value as InRideEngagementData?
                            engagementValue?.let { value ->
                                title = value.header
                                subtitle = value.imgUrl
                                expanded = value.newScreensAvailable
                                items = value.prompts
                                actionConfig = value.cta
                                styles = value.configStyles
                            }
                        }
                    )
                // The card also holds the store itself, in addition to the UiModel fields set
                // above.
                rideExpCard.engagement = engagement
                cards += rideExpCard
                // The card impression is logged only once per container.
                if (!analyticsSent) {
                    TrackRideAnalytics().trackCardShown("feed")
                }
                analyticsSent = true
            }
        }
        return cards
    }

    override fun bindContainer(data: ContainerData?) {
        // Unlike the offers and rating containers, a null bind or one of a different type clears
        // the data, so the next getModels returns no card.
        containerData = if (data is RideExpCardContainerData) data else null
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
