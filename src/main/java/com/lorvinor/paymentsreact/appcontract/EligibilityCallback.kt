/*
 * Receives eligibility results as a map from card id to enrolled flag.
 */
package com.lorvinor.paymentsreact.appcontract

interface EligibilityCallback {
    fun onEligibilityResult(cardIdToEnrolledMap: Map<String, Boolean>)
}
