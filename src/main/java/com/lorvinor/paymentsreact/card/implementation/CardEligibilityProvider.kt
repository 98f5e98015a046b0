package com.lorvinor.paymentsreact.card.implementation

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.lorvinor.paymentsreact.appcontract.AnalyticsCallback
import com.lorvinor.paymentsreact.appcontract.EligibilityCallback
import com.lorvinor.paymentsreact.card.dortarix.DortarixManager
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import com.lorvinor.paymentsreact.contracts.ActionHandler
import java.lang.ref.WeakReference

/**
 * The card instrument: checks the cards' eligibility for single-click payment through the
 * Dortarix SDK once it has been set up for the user.
 */
internal class CardEligibilityProvider(
    private val context: Context,
    private val analyticsCallback: WeakReference<AnalyticsCallback>?
) : ActionHandler {
    private var dortarixManager: DortarixManager? = null

    /**
     * Sets up the SDK for this user; a second call keeps the first manager.
     */
    fun initDortarix(activity: FragmentActivity, dortarixHash: String) {
        if (dortarixManager == null) {
            dortarixManager = DortarixManager(activity, dortarixHash, analyticsCallback)
        }
    }

    /**
     * Without a set-up SDK the callback gets an empty map at once.
     */
    fun checkEligibility(
        eligibilityRequestData: EligibilityRequestData,
        eligibilityResponseCallback: EligibilityCallback
    ) {
        val manager = dortarixManager
        if (manager == null) {
            eligibilityResponseCallback.onEligibilityResult(emptyMap())
        } else {
            manager.checkEligibility(eligibilityRequestData, eligibilityResponseCallback)
        }
    }

    /**
     * Releases the SDK manager.
     */
    override fun handle() {
        dortarixManager = null
    }
}
