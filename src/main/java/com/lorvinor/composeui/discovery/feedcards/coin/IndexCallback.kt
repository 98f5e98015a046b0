package com.lorvinor.composeui.discovery.feedcards.coin

/**
 * Each call receives the position of the affected item.
 * Every index is a list position. Header taps go to onItemChanged, slider taps to onItemSelected
 * and settled pages to onItemRemoved.
 */
interface IndexCallback{
    fun onItemSelected(index: Int)
    fun onItemRemoved(index: Int)
    fun onItemChanged(index: Int)
}
