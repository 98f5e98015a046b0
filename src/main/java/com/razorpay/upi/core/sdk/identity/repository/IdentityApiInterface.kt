/*
 * Declares the Retrofit calls for device binding, device tokens, deregistration, auth keys and
 * mobile verification. Each is a suspend function returning Response, so an error status comes
 * back as a value rather than an exception, and the caller must check both the status and the
 * body.
 */
package com.razorpay.upi.core.sdk.identity.repository

import com.razorpay.upi.core.sdk.device.model.RegisterDeviceDetails
import com.razorpay.upi.core.sdk.identity.repository.internal.DeRegisterApiResponse
import com.razorpay.upi.core.sdk.identity.repository.internal.DeviceBindApiResponse
import com.razorpay.upi.core.sdk.identity.repository.internal.DeviceBindRequestBody
import com.razorpay.upi.core.sdk.identity.repository.internal.GetAuthKeysApiResponse
import com.razorpay.upi.core.sdk.identity.repository.internal.GetDeviceTokenApiResponse
import com.razorpay.upi.core.sdk.identity.repository.internal.GetDeviceTokenRequestBody
import com.razorpay.upi.core.sdk.identity.repository.internal.GetVerificationTokenApiResponse
import com.razorpay.upi.core.sdk.identity.repository.internal.VerificationTokenRequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

internal interface IdentityApiInterface {

  /**
   * The leading slash makes Retrofit resolve this path, like the others, from the base URL's host
   * root, dropping any path the base URL carries. No per-call headers are added here.
   */
  @POST("/v1/devices/bind")
  suspend fun getDeviceBindStatus(
    @Body postBody: DeviceBindRequestBody
  ): Response<DeviceBindApiResponse>

  @POST("/v1/devices/token")
  suspend fun getDeviceToken(
    @HeaderMap headerMap: Map<String, String>,
    @Body postBody: GetDeviceTokenRequestBody
  ): Response<GetDeviceTokenApiResponse>

  @POST("/v1/devices/deregister")
  suspend fun deRegister(
    @HeaderMap headerMap: Map<String, String>, @Body postBody: RegisterDeviceDetails
  ): Response<DeRegisterApiResponse>

  /**
   * This is a GET with no body, so the caller's header map is all the request carries beyond the
   * path.
   */
  @GET("/v1/auth/keys")
  suspend fun getAuthKeys(
    @HeaderMap headerMap: Map<String, String>
  ): Response<GetAuthKeysApiResponse>

  @POST("/v1/mobile/verification")
  suspend fun getVerificationToken(
    @Body postBody: VerificationTokenRequestBody
  ): Response<GetVerificationTokenApiResponse>


}
