/*
 * Groups the models behind an address bar. An enum names the address layouts, and UiModel holds
 * the pickup and drop Info along with the chat, soft-allocation and cancel flags and optional
 * support and share CTA texts. Each Info carries its own click listeners.
 */
package com.lorvinor.composeui.models.cancel

import android.view.View

class AddressBarData {
    enum class AddressType {
        Pickup, Drop, PickupAndDrop, PickAndWayPoint
    }

    /**
     * Every field has a default, so UiModel() with no arguments gives an empty bar with every flag
     * false.
     */
    data class UiModel(
        val pickInfo : Info? = null,
        val dropInfo : Info? = null,
        val isChatEnabled : Boolean = false,
        val isSoftAllocation : Boolean = false,
        val canCancelRide : Boolean = false,
        val bfseRiderName: String? = null,
        val ctaConfigs : CtaConfigs? = null,
    )

    data class CtaConfigs(
        val support: Support?,
        val share : Share?
    ){
        data class Support(
            val text: String?,
        )
        data class Share(
            val text: String?,
        )
    }

    /**
     * Every field defaults to null or false, so callers can set only the fields a row needs. The
     * View.OnClickListener fields tie each instance to view callbacks.
     */
    data class Info(
        val address : String? = null,
        val pickupEditable : Boolean = false,
        val editEnabled : Boolean = false,
        val isLoadingState : Boolean = false,
        val wayPointsDetails : List<SearchResponseModelCom>? = null,
        val editPickupClickListener : View.OnClickListener? = null,
        val editClickListener : View.OnClickListener? = null,
        val changeRouteListener : View.OnClickListener? = null
    )


}
