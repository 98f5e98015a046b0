package com.razorpay.upi.core.sdk.identity.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.identity.helper.XMLPayload
import com.razorpay.upi.core.sdk.identity.model.GetAuthKeysResponse
import com.razorpay.upi.core.sdk.identity.repository.Identity
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks

class GetAuthKeys {
  suspend operator fun invoke(viewDelegate: Activity): Response<GetAuthKeysResponse> {
    val (success, error) = RuntimeChecks.validate(viewDelegate)
    // Relies on validate returning a non-null error whenever it reports failure.
    if (!success) return Response(error = error!!)

    // Fetch XML payload and key code from internal storage, return them if the store is valid
    if (XMLPayload.isStoreValid(viewDelegate)) {
      val keyCode = XMLPayload.getKeyCode(viewDelegate)
      val xmlPayload = XMLPayload.getXMLPayload(viewDelegate)
      return Response(data = GetAuthKeysResponse(keyCode, xmlPayload))
    }

    val getAuthKeysResponse = Identity.getAuthKeys()

    // Store XML payload and key code in internal storage for future use
    val xmlPayload = getAuthKeysResponse.data?.xmlPayload ?: ""
    XMLPayload.setXMLPayload(viewDelegate, xmlPayload)

    val keyCode = getAuthKeysResponse.data?.keyCode ?: ""
    XMLPayload.setKeyCode(viewDelegate, keyCode)
    return getAuthKeysResponse
  }
}
