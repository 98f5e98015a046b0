package yoda.rearch.payment

/**
 * Every field is nullable, and data-class equality compares all four.
 */
data class PaymentStatusRequest(
    val transactionId: String?,
    val requestId: String?,
    val instrumentType: String?,
    val orderId: String?
)
