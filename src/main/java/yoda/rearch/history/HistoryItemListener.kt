/*
 * Reports taps on a history row or its track-order link, by adapter position.
 */
package yoda.rearch.history

interface HistoryItemListener {
    fun onItemClick(position: Int)

    fun onTrackOrderClick(position: Int)
}
