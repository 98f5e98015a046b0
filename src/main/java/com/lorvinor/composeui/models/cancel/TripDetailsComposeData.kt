/*
 * Groups a trip's pickup, waypoints, payment, action items, address bar controller and cancel
 * details into immutable data classes whose fields are all nullable, so callers must handle any
 * missing part.
 */
package com.lorvinor.composeui.models.cancel

import android.graphics.Bitmap
import com.lorvinor.composeui.cancel.AddressBarController

/**
 * paymentDetails is the only parameter with a default, so it alone may be omitted at construction.
 */
data class TripDetailsComposeData(
    val header: String?,
    val pickupDetails: PickupDetailsComposeData?,
    val waypointDetails : List<WayPointDetailsComposeData>?,
    val paymentDetails: PaymentDetailsComposeData? = null,
    val actionItems: List<ActionItemComposeData>?,
    val trackDetailData: AddressBarController?,
    val cancelDetails: CancelDetailsComposeData?
) {

    data class PickupDetailsComposeData(
        val lat : Double?,
        val lng : Double?,
        val address : String?
    )

    data class PaymentDetailsComposeData(
        val text : String?,
        val subText : String?,
        val iconId : Int?,
        val imageBitmap : Bitmap?,
    )

    data class WayPointDetailsComposeData(
        val lat : Double?,
        val lng : Double?,
        val address : String?,
        val status : String?,
        val serialId : String?
    )
}
