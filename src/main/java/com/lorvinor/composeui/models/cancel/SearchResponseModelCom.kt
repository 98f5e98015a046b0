/*
 * Holds search response fields with fixed defaults; only imageUrl, promoCode, fare and discount
 * are var, so the others cannot be reassigned from Kotlin.
 */
package com.lorvinor.composeui.models.cancel

class SearchResponseModelCom {
    val title: String? = null
    val driver: CancelViewType? = null
    val subtitle: String? = null
    val description: String? = null
    var imageUrl: String? = null
    val caption: String? = null
    val cancellable: Boolean? = null
    val vehicleType: String? = null
    var promoCode: String? = null
    val enabled: Boolean = false
    val visible: Boolean = false
    val footer: String? = null
    /**
     * Fare and discount start at 0.0 but are nullable, so readers must still handle null.
     */
    var fare: Double? = 0.0
    var discount: Double? = 0.0
}
