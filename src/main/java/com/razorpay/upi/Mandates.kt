/*
 * Mandates is a Gson-populated list response holding a count, an entity label and the mandate
 * items.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

class Mandates: RazorpayUpiResponse {

    @SerializedName("count")
    var count: Int? = null
        private set

    @SerializedName("entity")
    var entity: String? = null
        private set

    /**
     * The JSON key is "items"; Gson sets it by reflection despite the private setter, and it stays
     * null if the key is absent.
     */
    @SerializedName("items")
    var mandates: List<Mandate>? = null
        private set
}
