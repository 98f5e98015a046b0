/*
 * Sends a device migration request through a lazily built Retrofit service with Device.headers
 * attached. The outcome is wrapped in a Response that carries either the response body or an
 * error.
 */
package com.razorpay.upi.twoParty.sdk.oliveMigration.repository

import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationApiResponse
import com.razorpay.upi.twoParty.sdk.oliveMigration.repository.internal.MigrationRequestBody

object MigrateDevice {

    /**
     * Built on first use, so RetrofitClient.instance must be ready before the first
     * executeMigration call.
     */
    private val migrationApiInterface: MigrationApiInterface by lazy {
        RetrofitClient.instance
            .create(MigrationApiInterface::class.java)
    }

    suspend fun executeMigration(requestBody: MigrationRequestBody): Response<MigrationApiResponse> {
        return try {
            val networkResponse =
                migrationApiInterface.migrateDevice(Device.headers, requestBody)
            // A successful status with a null body also goes to parseError rather than producing a
            // data response.
            if (networkResponse.isSuccessful && networkResponse.body() != null) {
                Response(data = networkResponse.body())
            } else {
                val error = NetworkResponseHandler.parseError(networkResponse)
                Response(error = error)
            }
        } catch (e: Exception) {
            // Exceptions thrown during the call become an error Response instead of propagating.
            return Response(error = CustomError(e))
        }
    }
}
