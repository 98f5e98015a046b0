/*
 * Epoxy controller that shows one disclaimer card with a header, subtitle, image and background
 * color from the bound DisclaimerCardContainerData. The card is skipped when neither text field
 * has content.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.extensions.StringUtils
import yoda.rearch.core.rideservice.trackride.cardmodels.DisclaimerCardContainerData
import yoda.rearch.core.rideservice.trackride.cards.DisclaimerCard
import yoda.rearch.core.rideservice.trackride.cards.DisclaimerCard_

class DisclaimerCardContainer(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    private var disclaimerData: DisclaimerCardContainerData? = null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        // A null container or null disclaimerCard yields an empty list.
        disclaimerData?.disclaimerCard?.let { disclaimer ->
            val model = DisclaimerCard.UiModel()

            // No card without any text to show
            if (disclaimer.header.isNullOrBlank() && disclaimer.subHeader.isNullOrBlank()) {
                // Returns the list cleared above, which is empty, so no card is shown.
                return cards
            }

            // Each text is copied only when StringUtils.isNotEmpty accepts it; otherwise the
            // UiModel keeps its own default. The non-null assertions rely on that check having
            // passed.
            if (StringUtils.isNotEmpty(disclaimer.header)) {
                model.header = disclaimer.header!!
            }

            if (StringUtils.isNotEmpty(disclaimer.subHeader)) {
                model.subtitle = disclaimer.subHeader!!
            }

            // Image URL and background color are copied unchecked, whatever their value.
            model.imageUrl = disclaimer.imgUrl
            model.backgroundColor = disclaimer.bgColor
            val card = DisclaimerCard_().setText("disclaimer_card").uiModelData(model)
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
        // Any other type, or null, clears the data, so the next getModels returns no card.
        disclaimerData = data as? DisclaimerCardContainerData
    }
}
