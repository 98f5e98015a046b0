package com.razorpay.upi

/**
 * A party of a transaction, the payer or the payee: its VPA (address, handle, user name), the
 * name it is shown with, and the states of that VPA.
 */
class TransactionEntity(
    val id: String?,
    val address: String?,
    val handle: String?,
    val username: String?,
    val beneficiaryName: String?,
    val isActive: Boolean,
    val isValidated: Boolean,
    val isVerified: Boolean,
    val isDefaultState: Boolean,
    val createdAt: Long
) {
    /** The kind of entity: the party is a VPA. */
    val entity: String
        get() = "vpa"
}
