/*
 * Builds the analytics payload that records how many banks were displayed.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.helpers

object Analytics {

    fun getSuccessHashMap(count: Int): HashMap<String, Any?> = hashMapOf(
        "total_banks_displayed" to count
    )
}
