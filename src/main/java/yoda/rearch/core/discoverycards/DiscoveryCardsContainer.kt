/*
 * Builds the Epoxy models for the discovery card area from two inputs: an error card set through
 * showErrorCard, and ride cards data bound through bindContainer. showErrorCard stores the error
 * and calls cardObserver.onEvent. getModels reads both fields and gives the error card priority
 * over the ETA challenge card. Clicks on the error card go to DiscoveryCardsListener, and the
 * lifecycle callbacks do nothing.
 */
package yoda.rearch.core.discoverycards

import android.view.View
import quanolor.clicklistener.DebounceClickListener
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.ContractListener
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.discoverycards.cardmodels.RideCardsData
import yoda.rearch.models.ErrorCards
import yoda.rearch.models.discovery.particularCard

class DiscoveryCardsContainer(
    lifecycleOwner: LifecycleOwner,
    private val cardObserver: ContractListener,
    private val discoveryCardsListener: DiscoveryCardsListener,
) : LifecycleEpoxyController(lifecycleOwner) {
    companion object {
        const val MAX_CARDS = 8
    }

    /**
     * Holds the latest RideCardsData from bindContainer. It stays null until one arrives, and
     * until then getModels adds no ETA card.
     */
    private var etaChallengeData: RideCardsData? = null
    private var errorCard : ErrorCards? = null

    /**
     * Reused across builds: getModels clears and refills it, so every call returns this same list
     * instance.
     */
    private val cards = ArrayList<EpoxyModel<out Any?>>()

    fun showErrorCard(errorCard: ErrorCards?) {
        this.errorCard = errorCard
        cardObserver.onEvent()
    }

    /**
     * Other ContainerData types are ignored. Unlike showErrorCard, this only stores the data and
     * does not call cardObserver.onEvent.
     */
    override fun bindContainer(data: ContainerData?) {
        if (data is RideCardsData) {
            etaChallengeData = data
        }
    }

    override fun getModels(): MutableList<out EpoxyModel<*>> {
        cards.clear()

        // A non-null error card ends the build here with a one-item list, so the ETA challenge
        // card is never shown alongside it.
        errorCard?.let { error ->
            val card = DiscoveryCardsTemplate1Card_()
                .setIdString(error.cardType)
                .setHeader(error.header)
                .setSubHeader(error.body)
                .setCtaText(error.ctaText)
            // The listener reads the current error card when clicked
            card.clickListener = DebounceClickListener {
                discoveryCardsListener.onErrorCardCta(errorCard)
            }
            cards.add(card)
            return cards
        }

        etaChallengeData?.run {
            // Only the card that particularCard returns for the etaChallenge key is used. If it
            // returns null, the list stays empty.
            getRideCards().particularCard("etaChallenge")?.run {
                cards.add(
                    EtaChallengeZoneCard_()
                        .setIdString(type)
                        .setUiModelData(
                            EtaChallengeZoneCard.ChallengeZoneUiModel(
                                text,
                                subText,
                                ctaText,
                                iconUrl,
                                ctaAction
                            )
                        )
                )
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

    interface DiscoveryCardsListener {
        fun onErrorCardCta(error : ErrorCards?)
    }
}
