/*
 * Epoxy model for an inbox coin card. It keeps a nullable UiModelData and, on bind, hands that
 * whole object to the CoinComposeCard its holder built from the item view. The click listener,
 * contests and headers all travel inside that one object.
 */
package yoda.rearch.core.rideservice.discovery.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.databinding.ComposeViewBinding2
import yoda.rearch.models.foodwidget.provider.CardContent
import yoda.rearch.models.foodwidget.provider.CoinCta
import yoda.rearch.models.foodwidget.provider.CoinHeader

abstract class InboxCoinCard : EpoxyModelWithHolder<InboxCoinCard.CoinCardHolder>() {

    var uiModelData: UiModelData? = null

    /**
     * When uiModelData is null nothing is rebound, so the holder keeps whatever it last showed.
     */
    override fun bind(holder: CoinCardHolder) {
        uiModelData?.apply {
            holder.coinCard.bindUiModel(this)
        }
    }

    inner class CoinCardHolder : EpoxyHolder() {
        internal lateinit var coinCard: CoinComposeCard

        /**
         * Epoxy calls this once per created view, before any bind, so coinCard is set by the time
         * bind reads it.
         */
        override fun bindView(itemView: View) {
            val binding = ComposeViewBinding2.bind(itemView)
            coinCard = CoinComposeCard(binding)

        }
    }

    class UiModelData(
        var coinCardClickListener: CoinCardListener? = null,
        var coinContests: List<CardContent>? = null,
        var coinHeader: List<CoinHeader>? = null
    )

    interface CoinCardListener {
        fun onPrimaryCtaClicked(index: Int?, ctaData: CoinCta?)
        fun onSecondaryCtaClicked(index: Int?, ctaData: CoinCta?)
        fun onHeaderClicked(index: Int?)
    }

}
