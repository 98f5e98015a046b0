/*
 * Wraps each Identity API call in a suspend function that returns a Response carrying either a
 * mapped result model or an error, never throwing to the caller. Every call builds its request
 * from Device headers, the helper Identity object's body builders or stored InitData metadata, and
 * sends it through the lazily created Retrofit interface. The reply is then checked in a fixed
 * order: HTTP success, then a non-null body, then an error field inside the body. HTTP failures
 * and empty bodies are turned into errors by NetworkResponseHandler.parseError. Thrown exceptions
 * are reported to Sentry and wrapped as CustomError.
 */
package com.razorpay.upi.core.sdk.identity.repository

import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.identity.model.ChallengeType
import com.razorpay.upi.core.sdk.identity.model.GetAuthKeysResponse
import com.razorpay.upi.core.sdk.identity.model.GetDeviceTokenResponse
import com.razorpay.upi.core.sdk.identity.model.GetVerificationStatusResponse
import com.razorpay.upi.core.sdk.identity.model.GetVerificationTokenResponse
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.sim.model.SIM

/**
 * Identity object provides methods to interact with the Identity API.
 */
internal object Identity {

    /**
     * Interface to interact with the Identity API.
     */
    val identityApiInterface: IdentityApiInterface by lazy {
        // Created on first access only, so Retrofit builds the proxy once and every later call
        // reuses it.
        RetrofitClient.instance.create(IdentityApiInterface::class.java) as IdentityApiInterface
    }

    /**
     * Get Device Token
     * @param challenge The challenge for generating the token.
     * @param challengeType The type of challenge.
     * @return Response containing the device token information.
     */
    internal suspend fun getDeviceToken(
        challenge: String,
        challengeType: ChallengeType
    ): Response<GetDeviceTokenResponse> {
        // Any exception from building the body or sending the request lands in the catch below and
        // becomes an error Response instead of propagating.
        return try {

            // The fully qualified name is needed because the helper object is also called Identity
            // and would otherwise resolve to this object.
            val response =
                identityApiInterface.getDeviceToken(
                    Device.getHeaders(),
                    com.razorpay.upi.core.sdk.identity.helper.Identity
                        .getDeviceTokenRequestBody(
                            challenge,
                            challengeType
                        )
                )

            // A non-2xx status and a 2xx reply with no body both take their error from parseError,
            // so the caller sees a single error shape.
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // A 2xx body can still carry an error field, which is passed through unchanged
                    // and takes precedence over the data fields.
                    if (responseBody.error != null) Response(null, responseBody.error)
                    else Response(GetDeviceTokenResponse(responseBody.mobile, responseBody.token), null)
                } else Response(null, NetworkResponseHandler.parseError(response))
            } else Response(null, NetworkResponseHandler.parseError(response))
        } catch (e: Exception) {
            Sentry.captureException(e)
            Response(null, CustomError(e))
        }
    }

    /**
     * Get Verification Token
     * @param sim The SIM object containing the SIM details.
     * @return Response containing the verification token information.
     */
    internal suspend fun getVerificationToken(sim: SIM): Response<GetVerificationTokenResponse> {
        return try {

            // Unlike getDeviceToken, this request sends no Device headers; only the body built
            // from the SIM.
            val response =
                identityApiInterface.getVerificationToken(
                    com.razorpay.upi.core.sdk.identity.helper.Identity
                        .getVerificationTokenRequestBody(sim),
                )

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // If sms.receiverNumbers is null, the non-null assertion throws and the catch
                    // block returns that exception wrapped in CustomError.
                    if (responseBody.error != null) Response(null, responseBody.error)
                    else Response(
                        GetVerificationTokenResponse(
                            responseBody.sms.receiverNumbers!!,
                            responseBody.sms.content,
                            responseBody.expireAt.toString()
                        ),
                        null
                    )
                } else Response(null, NetworkResponseHandler.parseError(response))
            } else Response(null, NetworkResponseHandler.parseError(response))
        } catch (e: Exception) {
            Sentry.captureException(e)
            // An exception whose message is exactly INVALID_MOBILE_NUMBER is given a fixed code
            // and a readable message; any other exception is wrapped as is.
            if (e.message == "INVALID_MOBILE_NUMBER") {
                Response(
                    null,
                    CustomError(
                        "INVALID_MOBILE_NUMBER",
                        "SIM does not have a valid mobile number"
                    )
                )
            } else Response(null, CustomError(e))
        }
    }

    /**
     * Get Verification Status
     * @param mobile The mobile number to verify.
     * @param smsContent The SMS content to check.
     * @return Response containing the verification status information.
     */
    internal suspend fun getVerificationStatus(
        mobile: String,
        smsContent: String
    ): Response<GetVerificationStatusResponse> {
        return try {

            // The endpoint is getDeviceBindStatus, queried with the mobile number and the SMS
            // content.
            val response = identityApiInterface.getDeviceBindStatus(
                com.razorpay.upi.core.sdk.identity.helper.Identity
                    .getVerificationStatusRequestBody(mobile, smsContent)
            )

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // On success only mobile and status are copied into the returned model.
                    if (responseBody.error != null) Response(null, responseBody.error)
                    else Response(
                        GetVerificationStatusResponse(
                            responseBody.mobile,
                            responseBody.status
                        ),
                        null
                    )
                } else Response(null, NetworkResponseHandler.parseError(response))
            } else Response(null, NetworkResponseHandler.parseError(response))
        } catch (e: Exception) {
            Sentry.captureException(e)
            Response(null, CustomError(e))
        }
    }

    /**
     * Get Auth Keys
     * @return Response containing the auth keys information.
     */
    internal suspend fun getAuthKeys(): Response<GetAuthKeysResponse> {
        return try {

            // This request carries only the Device headers and no body.
            val response = identityApiInterface.getAuthKeys(Device.getHeaders())

            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    if (responseBody.error != null) Response(null, responseBody.error)
                    else Response(
                        GetAuthKeysResponse(
                            responseBody.keyCode,
                            responseBody.xmlPayload
                        ),
                        null
                    )
                } else Response(null, NetworkResponseHandler.parseError(response))
            } else Response(null, NetworkResponseHandler.parseError(response))
        } catch (e: Exception) {
            // Unlike the other calls, every exception here is mapped to the fixed code
            // UNABLE_TO_GET_KEYS. The exception text is appended to the message; a null message
            // leaves just "Unable to get keys " with a trailing space.
            Sentry.captureException(e)
            Response(
                null,
                CustomError(
                    "UNABLE_TO_GET_KEYS",
                    "Unable to get keys ${e.message ?: ""}",
                    true
                )
            )
        }
    }

    /**
     * Deregister the current device from UPI
     */
    internal suspend fun deRegister(): Response<String> =
        try {
            // The body is whatever registerDeviceDetails InitData.metadata holds at the moment of
            // the call.
            val response =
                identityApiInterface
                    .deRegister(
                        Device.getHeaders(),
                        InitData.metadata.registerDeviceDetails
                    )
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // The success value is only the mobile string from the body.
                    if (responseBody.error != null) Response(null, responseBody.error)
                    else Response(responseBody.mobile, null)
                } else Response(null, NetworkResponseHandler.parseError(response))
            } else Response(null, NetworkResponseHandler.parseError(response))
        } catch (e: Exception) {
            // Reported to Sentry first, so the failure is recorded even though the caller only
            // receives the wrapped error.
            Sentry.captureException(e)
            Response(null, CustomError(e))
        }
}
