/*
 * Declares the Retrofit PUT to the device transition path with caller-supplied headers. It returns
 * the raw HTTP response, so the status and error body stay readable.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.repository

import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationApiResponse
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT

interface MigrationApiInterface {

    @PUT("/v1/devices/transition")
    suspend fun migrateDevice(
        @HeaderMap headerMap: Map<String, String>,
        @Body requestBody: MigrationRequestBody
    ): Response<MigrationApiResponse>
}
