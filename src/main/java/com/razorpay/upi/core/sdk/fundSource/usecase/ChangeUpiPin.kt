/*
 * Changes the UPI PIN of a fund source as one tracked "changeUPIPin" analytics chain. It first
 * runs runtime checks on the activity. It then moves to an IO coroutine, which fetches auth keys,
 * builds NPCI credentials from them and sends those credentials to the repository's change-PIN
 * call. The auth-key step has to come first because its keyCode and xmlPayload are inputs to
 * GetNPCICredentials. Each path ends in a single onFailure or respond call that carries the same
 * chain event.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.commonLibrary.usecase.GetNPCICredentials
import com.razorpay.upi.core.sdk.fundSource.repository.FundSource
import com.razorpay.upi.core.sdk.fundSourceProvider.model.MobileRegistrationFormat
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.identity.usecase.GetAuthKeys
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.upi.model.Upi
import kotlinx.coroutines.launch

class ChangeUpiPin {
    operator fun invoke(
        upi: Upi,
        fundSourceId: String,
        maskedAccountNumber: String,
        fundSourceProviderName: String,
        mobileRegistrationFormat: MobileRegistrationFormat,
        vpa: String,
        balAmt: Int,
        seqNum: Int,
        plainAmt: Int,
        viewDelegate: Activity,
        callback: Callback<Empty>
    ) {

        // tracking chain start event
        val event = Analytics.trackChainEvent(
            "changeUPIPin",
            com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getChangePinStartHashMap(
                fundSourceProviderName
            )
        )

        // checking runtime checks
        val (valid, runtimeError) = RuntimeChecks.validate(viewDelegate)
        // A failed check is handled before any ThreadHandler or coroutine exists, so this branch
        // closes the event itself and calls the raw callback directly. runtimeError is expected to
        // be non-null whenever valid is false.
        if (!valid){
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(event, runtimeError, null, 6)
            return callback.onFailure(runtimeError!!)
        }

        // The lambda runs this whole invoke again with the same arguments, including the same
        // callback, so a repeat starts a new chain event and checks everything again.
        val cb = ThreadHandler(callback) {
            invoke(
                upi, fundSourceId, maskedAccountNumber, fundSourceProviderName, mobileRegistrationFormat, vpa, balAmt,
                seqNum, plainAmt, viewDelegate, callback
            )
        }

        // Auth-key, credential and API work all run on the IO scope built around cb.
        CustomCoroutine.io(cb).launch {

            // get auth keys
            val authKeysResponse = GetAuthKeys().invoke(
                viewDelegate
            )
            // Returning here on an auth-key error means no credential request is made without
            // keys.
            if(authKeysResponse.error != null){
                cb.respond(
                    Response(error = authKeysResponse.error),
                    event
                )
                return@launch
            }

            // generate npci data
            val npiCreds  = GetNPCICredentials().invoke(
                viewDelegate,
                fundSourceProviderName,
                mobileRegistrationFormat,
                upi.transactionId,
                "changeMpin",
                maskedAccountNumber,
                vpa,
                vpa,
                0L,
                authKeysResponse.data?.keyCode!!,
                authKeysResponse.data?.xmlPayload!!,
                balAmt,
                seqNum,
                plainAmt
            )
            // The error is checked first, and npciResponse is used only once that error is null.
            val (npciResponse, error) = npiCreds
            if(error != null) {
                cb.respond(
                    Response(error = error),
                    event
                )
                return@launch
            }


            // hit api to change upi pin
            val cPinApiResponse = FundSource.changeUpiPin(
                fundSourceId,
                upi,
                vpa,
                npciResponse!!
            )

            // cPinApiResponse is a pair: first is the API response passed to respond, and second
            // feeds the success analytics map. A failure gets an empty map instead.
            cb.respond(
                response = cPinApiResponse.first,
                chainEvent = event,
                generateEventData = {_, success, _ ->

                    // tracking the additional params
                    if (success) {
                        com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getSetOrResetOrChangePinSuccessHashMap(cPinApiResponse.second)
                    } else {
                        hashMapOf()
                    }
                }
            )
        }
    }

}
