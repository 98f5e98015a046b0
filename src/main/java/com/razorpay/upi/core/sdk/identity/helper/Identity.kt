/*
 * Builds the request bodies for the device-binding calls from the given arguments plus shared
 * state: InitData's merchant user id and device metadata, and Transaction.id. Whether a merchant
 * user id is set (not null or blank) decides the mobile fields. Without one, the caller's number
 * is sent. With one, the mobile fields are left null or omitted.
 */
package com.razorpay.upi.core.sdk.identity.helper

import com.razorpay.upi.core.sdk.commonLibrary.base.Transaction
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.identity.model.ChallengeType
import com.razorpay.upi.core.sdk.identity.repository.internal.DeviceBindRequestBody
import com.razorpay.upi.core.sdk.identity.repository.internal.GetDeviceTokenRequestBody
import com.razorpay.upi.core.sdk.identity.repository.internal.Sms
import com.razorpay.upi.core.sdk.identity.repository.internal.VerificationTokenRequestBody
import com.razorpay.upi.core.sdk.sim.model.SIM
import java.security.InvalidParameterException

internal object Identity {
  /**
   * Wraps the challenge string as the xml field and tags it with the current Transaction.id and
   * the challenge type's operation type.
   */
  internal fun getDeviceTokenRequestBody(
      challenge: String,
      challengeType: ChallengeType
  ): GetDeviceTokenRequestBody {
    return GetDeviceTokenRequestBody(
        id = Transaction.id, xml = challenge, operationType = challengeType.operationType)
  }

  internal fun getVerificationStatusRequestBody(
      mobile: String,
      smsContent: String
  ): DeviceBindRequestBody {
    // Device fields are copied one by one into the body rather than passed as the nested details
    // object.
    val metadata = InitData.metadata.registerDeviceDetails

    // The mobile number is only sent when no merchant user id is configured
    return DeviceBindRequestBody(
        mobile = if (InitData.merchantUserId.isNullOrBlank()) mobile else null,
        type = "sms",
        sms =
            Sms(
                content = smsContent,
                callback_url = null,
            ),
        uuid = metadata.uuid,
        app = metadata.app,
        ssid = metadata.ssid,
        manufacturer = metadata.manufacturer,
        model = metadata.model,
        os = metadata.os,
        osVersion = metadata.osVersion,
    )
  }

  internal fun getVerificationTokenRequestBody(sim: SIM): VerificationTokenRequestBody {
    // With no merchant user id, the SIM's number must pass Indian mobile formatting. A null result
    // throws InvalidParameterException("INVALID_MOBILE_NUMBER"), so no body is built.
    return if (InitData.merchantUserId.isNullOrBlank()) {
      val formattedMobile =
          com.razorpay.upi.core.sdk.sim.helper.SIM.formatIndianMobileNumber(sim.mobile)
              ?: throw InvalidParameterException("INVALID_MOBILE_NUMBER")

      VerificationTokenRequestBody(
          registerDeviceDetails = InitData.metadata.registerDeviceDetails,
          deviceLocationDetails = InitData.metadata.deviceLocationDetails,
          provider_name = sim.provider,
          mobile = formattedMobile,
          type = "sms",
      )
    } else {
      // With a merchant user id, both mobile and provider_name are left out and only the device
      // and location details are sent.
      VerificationTokenRequestBody(
          registerDeviceDetails = InitData.metadata.registerDeviceDetails,
          deviceLocationDetails = InitData.metadata.deviceLocationDetails,
          type = "sms")
    }
  }
}
