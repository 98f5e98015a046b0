/*
 * Turns manager calls into SDK requests. initiate passes straight to the wrapper. checkEligibility
 * builds an eligibility DortarixRequest from the amount and card items, then sends its JSON
 * through the wrapper's process. With a null wrapper both calls do nothing and their callbacks
 * never run.
 */
package com.lorvinor.paymentsreact.card.dortarix.implementation

import com.lorvinor.paymentsreact.card.constants.CardSourceList
import com.lorvinor.paymentsreact.card.dortarix.contracts.DortarixApi
import com.lorvinor.paymentsreact.card.dortarix.contracts.DortarixWrapper
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import com.lorvinor.paymentsreact.card.model.DortarixEligibilityCardPayload
import com.lorvinor.paymentsreact.card.model.DortarixEligibilityPayload
import com.lorvinor.paymentsreact.card.model.DortarixRequest
import com.lorvinor.paymentsreact.card.model.toEligibilityItemPayload
import org.json.JSONObject

/**
 * Api class is responsible for converting eligibility request data to DortarixRequest model
 */

class DortarixApiImpl(private val dortarixWrapper: DortarixWrapper?) : DortarixApi {

    override fun initiate(userId: String, onResponse: (isSuccess: Boolean) -> Unit) {
        dortarixWrapper?.initiate(userId, onResponse)
    }

    override fun checkEligibility(eligibilityCardData: EligibilityRequestData, onResponse: (JSONObject) -> Unit) {
        // The excluded source list is handed to the conversion that builds the card items.
        val eligibilityData = eligibilityCardData.toEligibilityItemPayload(CardSourceList.excludedSources)

        val request = DortarixRequest(
                payload = DortarixEligibilityPayload(
                        "eligibility",
                        eligibilityCardData.amount,
                        DortarixEligibilityCardPayload(eligibilityData)
                )
        )
        // DortarixWrapperImpl reads a top-level requestId from this JSON to route the reply;
        // without one, getString throws.
        dortarixWrapper?.process(request.toJsonObject(), onResponse)
    }

    companion object DortarixApiCompanion {

    }
}
