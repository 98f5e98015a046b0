/*
 * Contract the manager uses: initiate reports success as a Boolean, and checkEligibility answers
 * with the SDK's raw result JSON.
 */
package com.lorvinor.paymentsreact.card.dortarix.contracts

import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import org.json.JSONObject

interface DortarixApi {
    fun initiate(userId: String, onResponse: (Boolean) -> Unit)
    fun checkEligibility(eligibilityCardData: EligibilityRequestData, onResponse: (JSONObject) -> Unit)
}
