/*
 * Bundles a coin card click listener, a list of card contents and a list of coin headers as a
 * ContainerData, each exposed through a read-only getter. Every field defaults to null, so readers
 * must handle absent values.
 */
package yoda.rearch.core.discoverycards.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.discovery.cards.InboxCoinCard
import yoda.rearch.models.foodwidget.provider.CardContent
import yoda.rearch.models.foodwidget.provider.CoinHeader

class CoinContainerData(
    private val cardClickListener: InboxCoinCard.CoinCardListener? = null,
    private val coinContests: List<CardContent>? = null,
    private val coinHeader: List<CoinHeader>? = null
) : ContainerData() {

    fun getCardClickListener(): InboxCoinCard.CoinCardListener? {
        return cardClickListener
    }

    fun getCoinContests(): List<CardContent>? {
        return coinContests
    }

    fun getCoinHeader(): List<CoinHeader>? {
        return coinHeader
    }
}
