package yoda.rearch.payment

/**
 * A payment status check for one transaction, order and instrument type.
 * Every field is nullable, and data-class equality compares all four.
 */
data class PaymentStatusRequest2(
    val transactionId: String?,
    val requestId: String?,
    val instrumentType: String?,
    val orderId: String?
)
