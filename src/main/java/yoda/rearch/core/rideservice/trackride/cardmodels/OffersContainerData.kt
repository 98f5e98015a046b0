/*
 * Holds what the offers card container needs: a title, the offers and how many to show, footer
 * text, a hide flag, and the navigation handler that offer taps are sent to. Instances come only
 * from the Builder, whose setters chain and can run in any order.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.payment.model.PaymentOffer
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.core.rideservice.trackride.cards.OffersCard

internal class OffersContainerData private constructor(
    val title: String?,
    val offerDisplayCount: Int,
    val offers: List<PaymentOffer>?,
    val footerCta: String?,
    private val listener: OffersCard.OffersListener?,
    val navigationHandler: TrackRideNavigator.TrackRideActionListener?,
    val hideOfferCard: Boolean
) : ContainerData() {

    class Builder {
        private var title: String? = null
        /**
         * Defaults to 0. OffersCardContainer clamps this value against the list size, so an unset
         * count gives a limit of 0.
         */
        private var offerDisplayCount: Int = 0
        private var offers: List<PaymentOffer>? = null
        private var footerCta: String? = null
        private var listener: OffersCard.OffersListener? = null
        /**
         * Receives the VIEW_SELECTED_OFFER and VIEW_ALL_OFFERS actions from OffersCardContainer's
         * listener; if it is left null, taps do nothing.
         */
        private var navigationHandler: TrackRideNavigator.TrackRideActionListener? = null
        /**
         * When true, OffersCardContainer produces no card even if offers are present.
         */
        private var hideOfferCard: Boolean = false

        fun setTitle(cardTitle: String?): Builder {
            this.title = cardTitle
            return this
        }

        fun setOfferDisplayCount(offerCount: Int): Builder {
            this.offerDisplayCount = offerCount
            return this
        }

        fun setOffers(offersList: List<PaymentOffer>?): Builder {
            this.offers = offersList
            return this
        }

        fun setFooterCta(cardFooterCta: String?): Builder {
            this.footerCta = cardFooterCta
            return this
        }

        fun setNavigationHandler(navigationEvent: TrackRideNavigator.TrackRideActionListener?): Builder {
            this.navigationHandler = navigationEvent
            return this
        }

        fun setHideOfferCard(state: Boolean): Builder {
            this.hideOfferCard = state
            return this
        }

        fun build() = OffersContainerData(title, offerDisplayCount, offers, footerCta, listener, navigationHandler, hideOfferCard)

    }
}
