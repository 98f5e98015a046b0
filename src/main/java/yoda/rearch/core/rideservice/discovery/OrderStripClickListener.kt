/*
 * Callback for a tap on an order strip row. It receives the item and the position it was bound at.
 */
package yoda.rearch.core.rideservice.discovery

import yoda.rearch.models.OrderStripsData.OrderStrips

interface OrderStripClickListener {
    fun onStripClicked(orderStrip: OrderStrips, position: Int)
}
