/*
 * Fetches the user config through OlaClientHelper.fetchIfIndia and, on success, copies the
 * whitelist action into ppUrlConfig of a stored UserProfile. That profile is read once from
 * BookingRepository's live state at construction, so later state changes are not seen. If the
 * profile was null, nothing is written.
 */
package com.lorvinor.customer.om.data

import android.content.Context
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback
import com.lorvinor.olamoneyrest.models.responses.OlaResponse
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse
import com.lorvinor.olamoneyrest.utils.OlaClientHelper
import yoda.rearch.core.BookingRepository

class OlaMoneyConfigFetcher(context: Context) {

    private var context: Context = context
    private var userProfile: UserProfile? = BookingRepository.getInstance().stateLive.value

    private val callback = object : OlaMoneyCallback {
        override fun onSuccess(response: OlaResponse) {
            val userConfigResponse = response.data as? UserConfigResponse
            userConfigResponse?.let {
                it.ppAndPpplusWhitelisted?.let {
                    val userProfile = this@OlaMoneyConfigFetcher.getUserProfile()
                    userProfile?.ppUrlConfig = it.action
                }
            }
        }

        // Failures are ignored, so ppUrlConfig keeps its prior value.
        override fun onFailure(response: OlaResponse) {
        }
    }

    fun fetchUserConfig() {
        OlaClientHelper.fetchIfIndia(OlaClient.getInstance(context), context, callback)
    }

    fun getUserProfile(): UserProfile? {
        return userProfile
    }
}
