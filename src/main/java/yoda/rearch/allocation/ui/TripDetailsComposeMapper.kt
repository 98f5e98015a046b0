package yoda.rearch.allocation.ui

import com.lorvinor.composeui.cancel.AddressBarController
import com.lorvinor.composeui.models.cancel.ActionItemComposeData
import com.lorvinor.composeui.models.cancel.CancelDetailsComposeData
import com.lorvinor.composeui.models.cancel.CancelReasonDetailsComposeData
import com.lorvinor.composeui.models.cancel.CancelReasonsData
import com.lorvinor.composeui.models.cancel.TripDetailsComposeData
import com.lorvinor.customer.R
import com.lorvinor.customer.model.ReasonList
import com.lorvinor.customer.payments.models.InstrumentItem
import daltetia.utils.CabImageUtils
import yoda.rearch.core.rideservice.cancelworkflow.TripDetailsCallerSource
import yoda.rearch.models.ride.cancel.CancelDetails
import yoda.rearch.models.ride.cancel.TripDetails
import yoda.rearch.models.track.TrackResponseModel
import yoda.waypoints.model.WayPointsDetails

/**
 * Builds compose UI models from trip details. preCancelReasons is the lookup for reason keys sent
 * by allocation.
 */
class TripDetailsComposeMapper(
    private val preCancelReasons: Map<String, ReasonList>?,
    private val paymentMode: InstrumentItem?
) {

    private fun buildCancelDetailsCompose(
        tripDetailsCallerSource: TripDetailsCallerSource,
        cancelDetails: CancelDetails,
        preCancelReasonList: List<ReasonList>? = null,
        categoryId: String? = null
    ): CancelDetailsComposeData {
        val reasonKey = cancelDetails.reasonKey
        // Allocation looks reasons up by key in preCancelReasons; track ride numbers the
        // pre-cancel list by position.
        val reasonMap = when (tripDetailsCallerSource) {
            TripDetailsCallerSource.ALLOCATION -> mapReasonsByKey(cancelDetails.reasonsMap)
            TripDetailsCallerSource.TRACK_RIDE -> mapPreCancelReasons(preCancelReasonList)
        }
        // The schedule reminder is offered only when the caller is allocation.
        val allowScheduleReminder = tripDetailsCallerSource == TripDetailsCallerSource.ALLOCATION
        val reasonCtaCompose = cancelDetails.reasonCta?.mapNotNull { item ->
            item?.let {
                ActionItemComposeData(item.text, item.action)
            }
        }
        val title = cancelDetails.title
        val header = cancelDetails.header
        val staticText = cancelDetails.staticText
        val subHeader = cancelDetails.subHeader
        val carCategoryImgUrl = cancelDetails.carCategoryImgUrl
        val driverImgUrl = cancelDetails.driverImgUrl
        val actionItems = cancelDetails.actionItems?.mapNotNull { item ->
            item?.let {
                ActionItemComposeData(item.text, item.action)
            }
        }
        // The driver image resource is always the default drawable here.
        val driverImgRes = R.drawable.icr_driver_default_image
        val categoryImgRes = CabImageUtils.getCategoryResId(categoryId)

        // Argument order must match the CancelDetailsComposeData constructor, which takes
        // subHeader before staticText.
        return CancelDetailsComposeData(
            reasonKey,
            reasonMap,
            reasonCtaCompose,
            title,
            header,
            subHeader,
            staticText,
            carCategoryImgUrl,
            driverImgUrl,
            allowScheduleReminder,
            actionItems,
            driverImgRes,
            categoryImgRes,
        )
    }

    /**
     * Fills the "{instrument_title}" placeholder from the payment mode, or with "" when there is
     * none. For example, "Pay via {instrument_title}" becomes "Pay via Cash". A null subText stays
     * null.
     */
    private fun mapPaymentDetails(paymentDetails: TripDetails.PaymentDetails): TripDetailsComposeData.PaymentDetailsComposeData {
        return TripDetailsComposeData.PaymentDetailsComposeData(
            paymentDetails.text,
            paymentDetails.subText?.replace(
                "{instrument_title}",
                paymentMode?.title?.toString() ?: ""
            ),
            paymentMode?.drawableLarge,
            paymentMode?.imageBitmap,
        )
    }

    private fun mapPickupLocation(pickupDetails: TrackResponseModel.PickupLocation): TripDetailsComposeData.PickupDetailsComposeData {
        return TripDetailsComposeData.PickupDetailsComposeData(
            pickupDetails.lat,
            pickupDetails.lng,
            pickupDetails.address
        )
    }

    /**
     * Keeps the order of reasonsMap. Keys absent from preCancelReasons, or all keys when either
     * input is null, are dropped. A repeated key keeps its first position and takes the later
     * value.
     */
    private fun mapReasonsByKey(reasonsMap: List<String>?): LinkedHashMap<String, CancelReasonDetailsComposeData> {
        return linkedMapOf<String, CancelReasonDetailsComposeData>().apply {
            reasonsMap?.forEach { key ->
                preCancelReasons?.get(key)?.let { reasons ->
                    put(key, mapReasonDetails(key, reasons))
                }
            }
        }
    }

    /**
     * Keys are list positions as strings, so three reasons map to "0", "1" and "2". A null list
     * gives an empty map.
     */
    private fun mapPreCancelReasons(reasons: List<ReasonList>?): LinkedHashMap<String, CancelReasonDetailsComposeData> {
        return linkedMapOf<String, CancelReasonDetailsComposeData>().apply {
            reasons?.forEachIndexed { index, reasonList ->
                put(index.toString(), mapReasonDetails(index.toString(), reasonList))
            }
        }
    }

    private fun mapWayPoint(wayPointDetails: WayPointsDetails): TripDetailsComposeData.WayPointDetailsComposeData {
        return TripDetailsComposeData.WayPointDetailsComposeData(
            wayPointDetails.lat,
            wayPointDetails.lng,
            wayPointDetails.address,
            wayPointDetails.stopStatus,
            wayPointDetails.serialId

        )
    }

    private fun mapReasonDetails(key: String, reasonList: ReasonList): CancelReasonDetailsComposeData {
        return CancelReasonDetailsComposeData(
            reasonList.openTextEnabled,
            reasonList.openTextMandatory,
            reasonList.reason,
            reasonList.headerText,
            reasonList.boxText,
            reasonList.actionItems?.mapNotNull { actionItem ->
                actionItem?.let {
                    // Null action items are dropped rather than mapped.
                    ActionItemComposeData(actionItem.text, actionItem.action)
                }
            },
            CancelReasonsData(key, reasonList.reason, null)
        )
    }

    fun buildTripDetailsCompose(
        tripDetailsCallerSource: TripDetailsCallerSource,
        tripDetails: TripDetails,
        trackDetailComposeData: AddressBarController?,
        categoryId: String? = null
    ): TripDetailsComposeData {
        return when (tripDetailsCallerSource) {
            // Allocation includes payment details and builds cancel details without a pre-cancel
            // list or category id.
            TripDetailsCallerSource.ALLOCATION -> {
                TripDetailsComposeData(
                    tripDetails.header,
                    tripDetails.rideLocationDetails?.pickup?.let { mapPickupLocation(it) },
                    tripDetails.rideLocationDetails?.waypoints?.mapNotNull { it?.let { mapWayPoint(it) } },
                    tripDetails.paymentDetails?.let { mapPaymentDetails(it) },
                    tripDetails.actionItems?.mapNotNull { item ->
                        item?.let { ActionItemComposeData(item.text, item.action) }
                    },
                    trackDetailComposeData,
                    tripDetails.cancelDetails?.let {
                        buildCancelDetailsCompose(tripDetailsCallerSource, it)
                    }
                )
            }
            // Track ride leaves payment details null.
            TripDetailsCallerSource.TRACK_RIDE -> {
                TripDetailsComposeData(
                    tripDetails.header,
                    tripDetails.rideLocationDetails?.pickup?.let { mapPickupLocation(it) },
                    tripDetails.rideLocationDetails?.waypoints?.map { mapWayPoint(it) },
                    null,
                    tripDetails.actionItems?.mapNotNull { item ->
                        item?.let { ActionItemComposeData(item.text, item.action) }
                    },
                    trackDetailComposeData,
                    tripDetails.cancelDetails?.let {
                        // The pre-cancel list and category id apply only on this path.
                        buildCancelDetailsCompose(
                            tripDetailsCallerSource, it,
                            tripDetails.preCancelResponseCancelDetails,
                            categoryId
                        )
                    }
                )
            }
        }
    }
}
