/*
 * Holds the body for approving a collect request; Gson writes it as a JSON object whose device,
 * payer and upi keys carry the three nested models.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.device.model.DeviceLocationDetails
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.upi.model.Upi

internal data class ApproveCollectRequestBody(
    @SerializedName("device")
    val device: DeviceLocationDetails,
    @SerializedName("payer")
    val payer: Payer,
    @SerializedName("upi")
    val upi: Upi
)
