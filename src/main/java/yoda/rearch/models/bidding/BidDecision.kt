/*
 * The two decisions, accept or reject, that can be made on a bid.
 */
package yoda.rearch.models.bidding

enum class BidDecision {
    ACCEPT, REJECT
}
