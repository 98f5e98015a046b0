/*
 * Deletes a linked VPA as one tracked "deleteVpa" analytics chain. Before any network call it runs
 * three checks in order: runtime checks on the activity, the VPA format, and whether the VPA is in
 * linkedVPAs. The first check that fails closes the event with onFailureWithDefaults and calls the
 * caller's callback directly, so no coroutine starts. Only when all three checks pass does an IO
 * coroutine call the repository delete. Its response then goes through ThreadHandler.respond,
 * which also builds the success analytics.
 */
package com.razorpay.upi.core.sdk.fundSource.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.fundSource.helpers.FundSource
import com.razorpay.upi.core.sdk.fundSource.model.DeleteVPAResponse
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.vpa.model.VPA
import kotlinx.coroutines.launch
import com.razorpay.upi.core.sdk.fundSource.repository.FundSource as FundSourceRepo

class DeleteVPA {
    operator fun invoke(
        vpa: String,
        linkedVPAs: List<VPA>,
        viewDelegate: Activity,
        callback: Callback<DeleteVPAResponse>
    ) {

        // tracking chain start event
        val event = Analytics.trackChainEvent(
            "deleteVpa",
            com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getDeleteVPAStartHashMap(vpa)
        )

        // checking runtime checks
        val (valid, runtimeError) = RuntimeChecks.validate(viewDelegate)
        if (!valid){
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(event, runtimeError, null, 6)
            return callback.onFailure(runtimeError!!)
        }

        // Running this lambda repeats the whole invoke, so the runtime, format and link checks all
        // run again before another delete is attempted.
        val cb = ThreadHandler(callback) {
            invoke(vpa, linkedVPAs, viewDelegate, callback)
        }

        // validating vpa
        if(!com.razorpay.upi.core.sdk.vpa.helper.VPA.isValidVpa(vpa)){
            // A malformed VPA fails fast with INVALID_VPA. It follows the same event-then-callback
            // pattern as the runtime check and does not go through cb.
            val error = CustomError(
                "INVALID_VPA",
                "Provided VPA is not valid"
            )

            ChainEvent.ChainEventDefaults.onFailureWithDefaults(event, error, null, 6)
            return callback.onFailure(
                error
            )
        }

        // checking if vpa exists
        if(!FundSource.isLinkedVPA(linkedVPAs, vpa)){
            // A well-formed VPA that is not in linkedVPAs is rejected with VPA_DOES_NOT_EXIST
            // before the API is called.
            val error = CustomError(
                "VPA_DOES_NOT_EXIST",
                "VPA does not exist"
            )
            ChainEvent.ChainEventDefaults.onFailureWithDefaults(event, error, null, 6)
            return callback.onFailure(
                error
            )
        }

        CustomCoroutine.io(cb).launch {

            // hit the delete vpa api
            val deleteVPAResponse = FundSourceRepo.deleteVPA(vpa)
            cb.respond(
                response = deleteVPAResponse,
                chainEvent = event,
                generateEventData = { _, success, _ ->

                    // tracking the additional params
                    if (success) {
                        // data is read with safe calls, so a successful response without a body
                        // still passes the vpa, with null fundSources and deletedAt, to the map
                        // builder.
                        val deletedVpa = deleteVPAResponse.data
                        com.razorpay.upi.core.sdk.fundSource.helpers.Analytics.getDeleteVPASuccessHashMap(
                            vpa = vpa,
                            fundSources = deletedVpa?.fundSources,
                            deletedAt = deletedVpa?.deletedAt
                        )
                    } else {
                        hashMapOf()
                    }

                })
        }
    }
}
