/*
 * Holds the coin card's data in a state flow that starts as null, and passes each click or page
 * index unchanged to one callback listener.
 */
package com.lorvinor.composeui.discovery.feedcards.coin

import com.lorvinor.composeui.models.CoinCardData

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CoinCardViewModel(private val coinCardClickListener: IndexCallback) {

    /**
     * Stays null until setCardData runs, so collecting views draw no header or slider pages before
     * then.
     */
    private var cardData = MutableStateFlow<CoinCardData?>(null)
    fun getCardData(): StateFlow<CoinCardData?> = cardData

    fun onItemClick(index: Int) {
        coinCardClickListener.onItemSelected(index)
    }

    fun onActionClick(index: Int) {
        coinCardClickListener.onItemChanged(index)
    }

    fun selectPage(index: Int) {
        coinCardClickListener.onItemRemoved(index)
    }

    fun setCardData(coinCardData: CoinCardData) {
        this.cardData.value = coinCardData
    }
}
