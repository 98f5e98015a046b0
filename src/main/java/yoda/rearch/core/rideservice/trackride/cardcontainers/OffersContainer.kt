/*
 * Shows the bound payment offers as one card with a title, a description and a capped count of
 * visible offers, and routes clicks to the navigator's action handler. bindData keeps the latest
 * OffersContainerData, and getModels rebuilds the card from it. The listener reads offersData at
 * click time, so it follows the most recent binding.
 */
package yoda.rearch.core.rideservice.trackride.cardcontainers

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner

import com.airbnb.epoxy.EpoxyModel
import com.lorvinor.garvoro.contracts.Container
import com.lorvinor.garvoro.models.ContainerData

import kotlin.math.min

import yoda.payment.model.PaymentOffer
import yoda.rearch.core.rideservice.trackride.TrackRideNavigator
import yoda.rearch.core.rideservice.trackride.cardmodels.OffersContainerData
import yoda.rearch.core.rideservice.trackride.cards.OffersCard
import yoda.rearch.core.rideservice.trackride.cards.OffersCard_
import yoda.utils.ObjectsUtils

class OffersContainer(lifecycleOwner: LifecycleOwner) : Container(lifecycleOwner) {

    private var offersData: OffersContainerData? = null

    private val models: MutableList<EpoxyModel<*>> = ArrayList()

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

    override fun getModels(): MutableList<EpoxyModel<*>> {
        models.clear()
        offersData?.let {
            val offers = it.offers
            // With null or empty offers, or with the hidden flag set, this returns from getModels
            // itself with the freshly cleared, empty list.
            if (offers.isNullOrEmpty() || it.isHidden)
                return models
            val uiModel = OffersCard.UiModel()
            uiModel.title = it.title
            uiModel.offers = offers
            // For example, maxCount 3 with 5 offers shows 3, while maxCount 10 with 2 offers shows
            // 2.
            uiModel.visibleCount = minCount(it.maxCount, offers.size)
            uiModel.description = it.description
            uiModel.listener = createListener()
            val offersCard = OffersCard_()
                .id("offers")
                .uiModel(uiModel)
            models.add(offersCard)
        }
        return models
    }

    private fun minCount(count: Int, listSize: Int):Int = min(count, listSize)

    override fun bindData(data: ContainerData?) {
        if (ObjectsUtils.isNonNull(data) && data is OffersContainerData) {
            offersData = data
        }
    }

    private fun createListener(): OffersCard.OffersActionListener {
        return object : OffersCard.OffersActionListener {
            override fun onOfferClicked(offer: PaymentOffer?) {
                // A null offer is ignored; otherwise the offer's url goes under "offer_cta", even
                // when that url is null.
                if (ObjectsUtils.isNonNull(offer)) {
                    val bundle = Bundle().apply {
                        putString("offer_cta", offer?.url)
                    }
                    offersData?.actionHandler?.onAction(TrackRideNavigator.ActionType.VIEW_SELECTED_OFFER, bundle)
                }
            }

            override fun onViewAllClicked() {
                // Sends no bundle; with no data or handler bound, the click does nothing.
                offersData?.actionHandler?.onAction(TrackRideNavigator.ActionType.VIEW_ALL_OFFERS, null)
            }
        }
    }
}
