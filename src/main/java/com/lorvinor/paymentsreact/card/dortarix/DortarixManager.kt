/*
 * Runs card eligibility checks through the SDK for one user. Construction wires HyperServices,
 * DortarixHolder and DortarixApiImpl together, then starts initiate. Checks that arrive before
 * initiate answers are queued, and its callback flushes them in order. Each response becomes a
 * per-instrument map of combined flags, which goes to the caller's EligibilityCallback and to an
 * analytics event.
 */
package com.lorvinor.paymentsreact.card.dortarix

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.lorvinor.paymentsreact.appcontract.AnalyticsCallback
import com.lorvinor.paymentsreact.appcontract.EligibilityCallback
import com.lorvinor.paymentsreact.card.dortarix.contracts.DortarixApi
import com.lorvinor.paymentsreact.card.dortarix.implementation.DortarixApiImpl
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import com.lorvinor.paymentsreact.card.model.EligibilityResponse
import com.lorvinor.paymentsreact.card.model.toMapOfCardAliasAndId
import com.lorvinor.paymentsreact.extension.toJson3
import `in`.dortarix.services.HyperServices
import java.lang.ref.WeakReference

class DortarixManager(
        private val activity: FragmentActivity,
        private val userId: String,
        private val analyticsCallback: WeakReference<AnalyticsCallback>?
) {

    /**
     * Set only by the initiate callback. Until initiate reports, checkEligibility queues requests
     * instead of running them.
     */
    private var dortarixReady = false
    /**
     * Queued requests with their callbacks, kept in arrival order until the initiate callback
     * flushes them.
     */
    private var pendingChecks = arrayListOf<PendingEligibilityCheck>()
    /**
     * One map is reused for every response. It is cleared each time and the same instance goes to
     * each caller, so a later response changes what an earlier caller holds.
     */
    private var eligibilityResults = mutableMapOf<String, Boolean>()
    private var dortarixApi: DortarixApi? = null

    private var initStarted = false
    /**
     * Turns true once initiate answers, whether it succeeded or failed; from then on checks run
     * directly.
     */
    private var initReported = false

    init {
        Log.e("Card_Debug", "DortarixManager init()")
        // Order matters: DortarixHolder must set the shared wrapper before DortarixApiImpl reads it.
        // Otherwise the api holds null and every call does nothing.
        val services = HyperServices(activity)
        DortarixHolder(services)
        dortarixApi = DortarixApiImpl(DortarixHolder.wrapper)
        initDortarix()
    }

    private fun initDortarix() {
        if(initStarted) return
        // The callback records the result in both the instance flag and the shared companion flag,
        // then flushes the queued checks.
        dortarixApi?.initiate(userId) { isSuccess ->
            dortarixReady = isSuccess
            sdkReady = isSuccess
            initReported = true
            Log.e("Card_Debug", "dortarix init: $dortarixReady")
            flushPendingChecks()
        }
        initStarted = true
    }

    private fun flushPendingChecks() {
        // Queued requests run in the order they were added, and the queue is then emptied.
        pendingChecks.forEach {
            runEligibilityCheck(it.eligibilityCardData, it.eligibilityResponseCallback)
        }
        pendingChecks.clear()
    }

    private fun runEligibilityCheck(eligibilityRequestData: EligibilityRequestData, eligibilityResponseCallback: EligibilityCallback) {
        dortarixApi?.checkEligibility(eligibilityRequestData) { payload ->
            eligibilityResults.clear()

            // The SDK's result JSON is reparsed with Gson into EligibilityResponse.
            val response = Gson().fromJson(payload.toString(), EligibilityResponse::class.java)
            // Maps each requested card alias to its instrument id, so response cards whose alias
            // was not requested are skipped.
            val cardAliasSet = eligibilityRequestData.toMapOfCardAliasAndId()

            val eligibilityData = mutableListOf<InstrumentEligibility>()
            response.payload?.payload?.cards?.forEach { cardDetails ->
                cardAliasSet[cardDetails.cardAlias]?.let { instrumentId ->
                    val enrolled = cardDetails.checkType?.vies?.enrolled ?: false
                    val eligible = cardDetails.checkType?.vies?.eligibility ?: false
                    // An instrument counts only when both flags are true, and missing flags read
                    // as false: enrolled true with eligibility null gives false.
                    eligibilityResults[instrumentId] = (enrolled && eligible)
                    // The analytics record keeps the raw, possibly null flags rather than the
                    // combined value.
                    eligibilityData.add(
                            InstrumentEligibility(
                                    instrumentId,
                                    cardDetails.checkType?.vies?.eligibility,
                                    cardDetails.checkType?.vies?.enrolled
                            )
                    )
                    Log.e("Card_Debug", "Card Details ${instrumentId} -> ${eligibilityResults[instrumentId]}")
                }
            }
            eligibilityResponseCallback.onEligibilityResult(eligibilityResults)
            // Skipped when no analytics callback was given or its referent has been collected.
            analyticsCallback?.get()?.onEvent("eligibility", hashMapOf("data" to eligibilityData.toJson3()))
        }
    }

    fun checkEligibility(
            eligibilityRequestData: EligibilityRequestData, eligibilityResponseCallback: EligibilityCallback
    ) {
        // Once initiate has answered, requests go straight to the SDK even if init failed.
        if (dortarixReady || initReported) {
            runEligibilityCheck(eligibilityRequestData, eligibilityResponseCallback)
            Log.e("Card_Debug", "checkEligibility init happened")
        } else {
            pendingChecks.add(PendingEligibilityCheck(eligibilityRequestData,
                    eligibilityResponseCallback))
            Log.e("Card_Debug", "checkEligibility waiting for init ${eligibilityRequestData.amount}")
        }
    }

    inner class PendingEligibilityCheck(
            val eligibilityCardData: EligibilityRequestData,
            val eligibilityResponseCallback: EligibilityCallback
    )

    inner class InstrumentEligibility(
            private val instrumentId: String,
            private val eligible: Boolean?,
            private val enrolled: Boolean?
    )


    companion object {
        /**
         * Whether the last SDK set-up succeeded.
         */
        @Volatile
        private var sdkReady = false

        @JvmStatic
        fun isDortarixReady(): Boolean = sdkReady
    }
}
