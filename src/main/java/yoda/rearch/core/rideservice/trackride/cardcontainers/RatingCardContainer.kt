/*
 * Shows a single rating card built from the last RatingContainerData bound to it. bindContainer
 * stores the data, and getModels copies its title, rating and listener into RatingCard_'s model.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cardmodels.RatingContainerData
import yoda.rearch.core.rideservice.trackride.cards.RatingCard
import yoda.rearch.core.rideservice.trackride.cards.RatingCard_
import yoda.utils.ObjectsUtils

internal class RatingCardContainer constructor(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private val cards : MutableList<EpoxyModel<*>> = mutableListOf()
    private var containerData: RatingContainerData?= null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()

        val data = containerData
        // The booking id only decides whether the card appears: when nothing is bound, or
        // ObjectsUtils.isEmpty reports the id empty, an empty list is returned.
        if (data == null || ObjectsUtils.isEmpty(data.bookingId)) {
            return cards
        }

        cards.add(
            RatingCard_().id("ratingcard")
                .uiModel(RatingCard.UiModel().apply {
                    title = data.title
                    rating = data.rating
                    listener = data.listener
                })
        )
        return cards
    }

    override fun bindContainer(data: ContainerData?) {
        // A null bind or one of a different type leaves the earlier data in place.
        if (ObjectsUtils.isNonNull(data) && data is RatingContainerData) {
            containerData = data
        }
    }

    /**
     * None of the lifecycle hooks in this container does any work.
     */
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
