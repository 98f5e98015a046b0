package com.razorpay

import com.razorpay.upi.Error

/**
 * One step of linking an account, handed to the merchant's listener: what the SDK needs next
 * (code), with the data to show for it, or the error of the step.
 */
class UpiTurboLinkAction(
    val code: String,
    val data: Any?,
    val error: Error?
) {
    companion object {
        const val LOADER_DATA = "LOADER_DATA"
        const val ASK_FOR_PERMISSION = "ASK_FOR_PERMISSION"
        const val SHOW_PERMISSION_ERROR = "SHOW_PERMISSION_ERROR"
        const val SELECT_SIM = "SELECT_SIM"
        const val SELECT_BANK = "SELECT_BANK"
        const val SELECT_BANK_ACCOUNT = "SELECT_BANK_ACCOUNT"
        const val SETUP_UPI_PIN = "SETUP_UPI_PIN"
        const val HANDLE_FALLBACK = "HANDLE_FALLBACK"
        const val STATUS = "STATUS"
    }
}
