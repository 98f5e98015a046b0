/*
 * Epoxy model for an inbox ride summary card. On bind it maps a UiModel of ride, driver, vehicle,
 * payment and route fields onto a RideDetailCard.UiModel and binds that to the card built in the
 * holder. Most of the logic picks a payment icon and label and builds the ordered list of stops.
 * Taps on the card body and on the driver's number both go to the RideDetailListener held in the
 * UiModel, so the host decides what happens.
 */
package yoda.rearch.core.rideservice.discovery.cards

import android.content.Context
import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.CardSummaryBinding
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.communication_hub.DriverDetails
import com.lorvinor.customer.model.communication_hub.PaymentDetailsInbox
import com.lorvinor.customer.model.communication_hub.RideStatus
import com.lorvinor.customer.model.communication_hub.VehicleDetails
import com.lorvinor.customer.payments.utils.PaymentUtils
import daltetia.cards.RideDetailCard
import yoda.extensions.StringUtils
import yoda.payment.RazorpayManager
import yoda.rearch.models.allocation.LocationDetails

abstract class InboxTemplate22Card : EpoxyModelWithHolder<InboxTemplate22Card.RideDetailHolder>() {

    var uiModel: UiModel? = null

    override fun bind(holder: RideDetailHolder) {
        uiModel?.apply {
            val rideCardUiModel = RideDetailCard.UiModel().apply {
                // The ride id is shown as the card's title and the ride label as its subtitle.
                title = rideId
                subtitle = rideLabel
                badgeText = rideStatus?.text
                badgeBackgroundColor = rideStatus?.backgroundColor
                badgeTextColor = rideStatus?.textColor

                // When paymentDetails is null, the payment text, amount and icon are left unset.
                paymentDetails?.apply {
                    paymentText = fareText
                    paymentAmount = preferredInstrument?.displayName

                    // UPI intent payments show the matching installed app: its bitmap if it has
                    // one, otherwise the generic instrument icon. If the app's name is found, it
                    // replaces the instrument's display name as the amount text.
                    if(StringUtils.isEqual("upi_intent",preferredInstrument?.paymentMode)) {
                        val upiApp = RazorpayManager.findUpiApp(preferredInstrument?.packageName)
                        upiApp?.iconImage?.let{ bitmap ->
                            paymentIconBitmap = bitmap
                        }?: run {
                            paymentIconResId = PaymentUtils.getInstrumentIcon(preferredInstrument?.paymentMode)
                        }
                        upiApp?.name?.let { paymentAmount = it }
                    }else{
                        // Other modes use the card brand icon for paymentCode, or the wallet
                        // placeholder when paymentCode is empty. Any id of 0 or less falls back to
                        // the instrument icon. Example: if getCardBrandIcon returns 0, the icon
                        // becomes getInstrumentIcon(paymentMode).
                        val iconRes = if(StringUtils.isNonEmpty(paymentCode)) {
                            PaymentUtils.getCardBrandIcon(paymentCode)
                        }else {
                            R.drawable.placeholder_paytm_wallet
                        }
                        if(iconRes > 0) {
                            paymentIconResId = iconRes
                        }else {
                            paymentIconResId = PaymentUtils.getInstrumentIcon(preferredInstrument?.paymentMode)
                        }
                    }
                }

                // Pickup always comes first, then each waypoint as a DROP in list order, and
                // missing addresses become empty strings. Example: two waypoints give three
                // entries. With no rideAllocation there is a single pickup with an empty address.
                val locations = mutableListOf<RideDetailCard.LocationDetails>()
                locations.add(
                    RideDetailCard.LocationDetails(
                        rideAllocation?.pickupDetails?.address ?: "",
                        RideDetailCard.LocationType.PICKUP
                    )
                )
                rideAllocation?.wayPointsDeatils?.forEach { waypoint ->
                    locations.add(
                        RideDetailCard.LocationDetails(
                            waypoint.address ?: "",
                            RideDetailCard.LocationType.DROP
                        )
                    )
                }

                this.locations = locations

                driverDetails?.apply {
                    driverName = name
                    driverImageUrl = driverPhotoUrl
                    driverRating = averageRating
                    driverPhoneNumber = mobile
                }

                // This is an empty string, not null, when vehicle details are missing.
                driverVehicle = vehicleDetails?.carName ?: ""

                // uiModel is read when the number is tapped, so the listener current at that
                // moment is the one called. The context argument is ignored.
                callListener = (object : RideDetailCard.DriverCallListener {
                    override fun dialNumber(context: Context, mobileNumber: String) {
                        this@InboxTemplate22Card.uiModel?.listener?.onMobileNumberClicked(mobileNumber)
                    }
                })
            }

            holder.rideDetailCard.bind(rideCardUiModel)

            // Set on every bind, which replaces the listener from the previous bind of this view.
            holder.rideDetailCard.binding.root.setOnClickListener { view ->
                onDetailsClicked(this@InboxTemplate22Card, view)
            }
        }
    }

    inner class RideDetailHolder : EpoxyHolder() {
        /**
         * Created in bindView, which Epoxy runs before bind.
         */
        internal lateinit var rideDetailCard: RideDetailCard

        override fun bindView(itemView: View) {
            val binding = CardSummaryBinding.bind(itemView)
            rideDetailCard = RideDetailCard(binding)
        }
    }

    class UiModel() {
        var campaign: ParsedCampaign<Campaign>? = null
        var rideId: String? = null
        var rideLabel: String? = null
        var rideStatus: RideStatus? = null
        var driverDetails: DriverDetails? = null
        var vehicleDetails: VehicleDetails? = null
        var rideAllocation: LocationDetails? = null
        var paymentDetails: PaymentDetailsInbox? = null
        var iconResId: Int = 0
        var listener: RideDetailListener? = null
        var paymentCode: String? = null
    }

    /**
     * Only notifies the listener, and does nothing if uiModel or its listener is null.
     */
    private fun onDetailsClicked(ah22Card: InboxTemplate22Card, view: View) {
        ah22Card.uiModel?.apply {
            listener?.onRideCardClicked()
        }
    }

    interface RideDetailListener {
        fun onRideCardClicked()
        fun onMobileNumberClicked(mobileNumber: String)
    }

}
