package com.lorvinor.composeui.discovery.feedcards.coin

/**
 * Each call receives the position of the affected item.
 */
interface IndexCallback{
    fun onItemSelected(index: Int)
    fun onItemRemoved(index: Int)
    fun onItemChanged(index: Int)
}
