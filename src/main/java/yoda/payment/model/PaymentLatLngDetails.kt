/*
 * Holds nullable latitude and longitude text; the pickup flag defaults to false.
 */
package yoda.payment.model

internal data class PaymentLatLngDetails(
    val lat: String?,
    val lng: String?,
    val isPickupLocation: Boolean = false
)
