/*
 * Bundles the amount, contact details, and order and request ids; currency defaults to "INR",
 * packageName to null.
 */
package yoda.payment.model

data class RazorpayBasePayload(
    val amount: Int,
    val currency: String? = "INR",
    val contact: String?,
    val email: String?,
    val packageName: String? = null,
    val orderId: String,
    val requestId: String
)
