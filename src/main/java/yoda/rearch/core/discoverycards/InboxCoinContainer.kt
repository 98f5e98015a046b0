/*
 * Shows a single coin card built from bound CoinContainerData. bindContainer stores the data and
 * calls cardObserver.onEvent. getModels turns it into one InboxCoinCard and sends a render event
 * to DiscoveryAnalytics on the first build that has data. Without bound data it returns an empty
 * list, and the lifecycle callbacks do nothing.
 */
package yoda.rearch.core.discoverycards

import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.ContractListener
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.discoverycards.cardmodels.CoinContainerData
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics
import yoda.rearch.core.rideservice.discovery.cards.InboxCoinCard
import yoda.rearch.core.rideservice.discovery.cards.InboxCoinCard_

class InboxCoinContainer(
    lifecycleOwner: LifecycleOwner,
    private val cardObserver: ContractListener,
    private val isFromAppLaunch: Boolean,
) :
    LifecycleEpoxyController(lifecycleOwner) {
    companion object {
        const val MAX_CARDS = 8
    }

    private var coinContainerData: CoinContainerData? = null
    /**
     * Cleared at the start of every getModels call and returned as is, so it holds at most the one
     * coin card.
     */
    private val cards = mutableListOf<EpoxyModel<out Any?>>()
    private var analyticsSent: Boolean = false

    override fun bindContainer(data: ContainerData?) {
        if (data is CoinContainerData) {
            coinContainerData = data
            cardObserver.onEvent()
        }
    }

    override fun getModels(): MutableList<out EpoxyModel<*>> {
        cards.clear()
        coinContainerData?.run {
            cards.add(
                InboxCoinCard_()
                    .setKey("coin_container_id")
                    .uiModelData(InboxCoinCard.UiModelData().apply {
                        // this@run is needed because inside apply a plain this is the UiModelData,
                        // while the getters belong to the bound CoinContainerData.
                        this.coinContests = this@run.getCoinContests()
                        this.coinHeader = this@run.getCoinHeader()
                        this.coinCardClickListener = this@run.getCardClickListener()
                    })
            )
            if (!analyticsSent) {
                DiscoveryAnalytics.trackCoinsViewRendered(isFromAppLaunch)
                analyticsSent = true
            }
        }
        return cards
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onStop() {
    }

    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }
}
