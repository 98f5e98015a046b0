/*
 * Shared GPay values: a tracking label, a request code and the accepted callback message type.
 */
package `in`.dortarix.hypergpay

object Constants {
    const val GPAY_UTILS = "gpay_utils"
    const val GPAY_REQUEST_CODE = 114
    const val GPAY_MSG_CONSTANT = 2
}
