/*
 * Epoxy controller that turns the bannerCards map of the bound BannerCardContainerData into banner
 * cards. bindContainer keeps the data and getModels rebuilds one card per usable entry each time
 * it runs.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.extensions.StringUtils
import yoda.oe.prebook.cards.InboxTemplate16Card
import yoda.oe.prebook.cards.InboxTemplate16Card_
import yoda.rearch.core.rideservice.trackride.cardmodels.BannerCardContainerData
import yoda.utils.ObjectsUtils

class BannerCardContainer(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    private val cards = mutableListOf<EpoxyModel<*>>()

    private var bannerData: BannerCardContainerData? = null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()
        // Map keys are ignored, and cards follow the map's iteration order. Each value serves as
        // both the card text and its image URL. For example, {a="u1", b=""} yields one card for
        // "u1", because values that StringUtils.isNotEmpty rejects are skipped.
        bannerData?.bannerCards?.let {
            val entrySet: Set<Map.Entry<String, String>> = it.entries
            for((_, value) in entrySet)
            {
                if(StringUtils.isNotEmpty(value)){
                    var uiModelData = InboxTemplate16Card.UiModelData()
                    uiModelData.imageUrl = value
                    val card = InboxTemplate16Card_().setText(value).setUiModelData(uiModelData)
                    cards.add(card)
                }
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
        // A null or differently typed argument leaves the earlier bannerData in place, so the
        // previous banners keep being built.
        if(ObjectsUtils.isNonNull(data) && data is BannerCardContainerData)
        {
            bannerData = data
        }
    }
}
