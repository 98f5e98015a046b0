/*
 * Holds the text, header and image strings of a driver tipping card.
 */
package yoda.rearch.models.track

data class DriverTippingCardData(
    val text: String,
    val header: String,
    val image: String)
