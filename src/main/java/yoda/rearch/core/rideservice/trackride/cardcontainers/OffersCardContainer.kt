/*
 * Builds the offers card for the track-ride screen from the last OffersContainerData bound to it,
 * and sends taps on that card to the data's navigation handler. bindContainer stores the data, and
 * getModels turns it into at most one OffersCard_ model. createOffersListener gives each built
 * card a listener that reads containerData only when tapped, so a later rebind changes where
 * further taps go.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import com.lorvinor.garvoro.models.ContainerData
import yoda.payment.model.PaymentOffer
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.core.rideservice.trackride.cardmodels.OffersContainerData
import yoda.rearch.core.rideservice.trackride.cards.OffersCard
import yoda.rearch.core.rideservice.trackride.cards.OffersCard_
import yoda.utils.ObjectsUtils
import kotlin.math.min

internal class OffersCardContainer constructor(lifecycleOwner: LifecycleOwner) : LifecycleEpoxyController(lifecycleOwner) {

    /**
     * Reused on every getModels call: it is cleared and refilled, so each call returns the same
     * list instance.
     */
    private val cards : MutableList<EpoxyModel<*>> = mutableListOf()
    private var containerData: OffersContainerData?= null

    override fun getModels(): MutableList<EpoxyModel<*>> {
        cards.clear()

        val data = containerData
        val offers = data?.offers
        // No card is built when nothing is bound, when the offer list is null or empty, or when
        // the data asks to hide the card.
        if (data == null || offers.isNullOrEmpty() || data.hideOfferCard) {
            return cards
        }

        cards.add(
            OffersCard_()
                .setText("offers")
                .uiModelData(OffersCard.UiModel().apply {
                    title = data.title
                    this.offers = offers
                    // The limit never exceeds the list size: a count of 5 with 3 offers gives 3,
                    // and an unset count of 0 gives 0.
                    limit = clampOfferCount(data.offerDisplayCount, offers.size)
                    footer = data.footerCta
                    listener = createOffersListener()
                })
        )
        return cards
    }

    override fun bindContainer(data: ContainerData?) {
        // A null bind or any other ContainerData type is ignored, and the earlier data stays
        // bound.
        if (ObjectsUtils.isNonNull(data) && data is OffersContainerData) {
            containerData = data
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

    private fun createOffersListener(): OffersCard.OffersListener {
        return object : OffersCard.OffersListener {
            override fun onOfferClick(offer: PaymentOffer?) {
                if (ObjectsUtils.isNonNull(offer)) {
                    val args = Bundle()
                    // Only the offer's url is passed to the navigator, under the key offer_cta; a
                    // null url is stored as null.
                    args.putString("offer_cta", offer?.url)
                    containerData?.navigationHandler?.onAction(TrackRideNavigator.TrackRideAction.VIEW_SELECTED_OFFER, args)
                }
            }

            override fun onFooterClick() {
                containerData?.navigationHandler?.onAction(TrackRideNavigator.TrackRideAction.VIEW_ALL_OFFERS, null)
            }
        }
    }

    private fun clampOfferCount(offersCount: Int, offersListSize: Int): Int {
        return min(offersCount, offersListSize)
    }

}
