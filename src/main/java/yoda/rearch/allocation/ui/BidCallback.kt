/*
 * Declares callbacks for when a driver bid list is rejected, updated or accepted.
 */
package yoda.rearch.allocation.ui

import yoda.rearch.models.bidding.DriverBidList

interface BidCallback {
    fun onBidRejected(bid: DriverBidList)
    fun onBidUpdated(bid: DriverBidList)
    fun onBidAccepted(bid: DriverBidList)
}
