/*
 * Holds the ride data carried in a payload, which Gson decodes by mapping each JSON key named in
 * @SerializedName to a property. Every property is nullable and defaults to null, so any key
 * missing from the JSON leaves its property null.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.communication_hub.DriverDetails
import com.lorvinor.customer.model.communication_hub.PaymentDetailsInbox
import com.lorvinor.customer.model.communication_hub.RideStatus
import com.lorvinor.customer.model.communication_hub.VehicleDetails
import yoda.rearch.models.allocation.LocationDetails

/**
 * The subHeader property is read from the key subtext, not from its own name. The status, driver,
 * vehicle, payment and location objects are each decoded into their own types.
 */
data class RidesPayloadDetails(
    @SerializedName("header")
    val header: String? = null,
    @SerializedName("subtext")
    val subHeader: String? = null,
    @SerializedName("location_details")
    val locationDetails: LocationDetails? = null,
    @SerializedName("cta_action")
    val ctaAction: String? = null,
    @SerializedName("booking_id")
    val bookingId: String? = null,
    @SerializedName("tenant")
    val tenant: String? = null,
    @SerializedName("category_id")
    val categoryId: String? = null,
    @SerializedName("ride_status")
    val rideStatus: RideStatus? = null,
    @SerializedName("driver_details")
    val driverDetails: DriverDetails? = null,
    @SerializedName("vehicle_details")
    val vehicleDetails: VehicleDetails? = null,
    @SerializedName("payment_details")
    val paymentDetails: PaymentDetailsInbox? = null
)
