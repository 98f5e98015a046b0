package yoda.rearch.paymentsdkhelper

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.lorvinor.paymentsreact.appcontract.EligibilityCallback
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.card.model.EligibilityRequestData
import yoda.extensions.runIfNotEmpty
import yoda.payment.model.PaymentResponse

class DortarixManager private constructor(
    private val activity: FragmentActivity
) {
    private var dortarixInitialized = false

    companion object {
        /**
         * Held statically until the activity passed to init is destroyed.
         */
        private var instance: DortarixManager? = null

        @JvmStatic
        fun getInstance() = instance

        /** The same instance as getInstance, under the name the payment and session callers use. */
        @JvmStatic
        fun getManager() = instance

        @JvmStatic
        fun init(activity: FragmentActivity) {
            // Later calls are ignored while that activity is alive, even with a different activity.
            if (getInstance() == null) {
                instance = DortarixManager(activity)
                activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY && instance?.activity === activity)
                        instance = null
                })
            }

        }

        @JvmStatic
        fun isDortarixReady(): Boolean = getInstance()?.dortarixInitialized ?: false
    }

    val enrolledCards = mutableMapOf<String, Boolean>()

    fun requestEligibleCards(paymentResponse: PaymentResponse?) {
        // The SDK is queried only after initDortarix has enabled it. Otherwise this logs and
        // returns.
        if (!dortarixInitialized) {
            Log.e("Card_Debug", "Dortarix not init")
            return
        }

        val eligibleCards = paymentResponse.buildEligibleCards()
        eligibleCards.runIfNotEmpty { cards ->
            val amount = paymentResponse.getEligibilityAmount("1.00")
            PaymentReactSdk.checkEligibility(
                EligibilityRequestData(amount, cards),
                object : EligibilityCallback {
                    override fun onEligibilityResult(cardIdToEnrolledMap: Map<String, Boolean>) {
                        // Merges into the existing map. Ids missing from this result keep their
                        // earlier value.
                        enrolledCards.putAll(cardIdToEnrolledMap)
                    }
                }
            )
        }
    }

    fun initDortarix(isDortarixEnabled: Boolean, isNewFlow: Boolean, dortarixHash: String) {
        if (isDortarixEnabled) {
            // A call with isDortarixEnabled false never clears an earlier true.
            dortarixInitialized = true
            PaymentReactSdk.initiateDortarix(activity, dortarixHash)
        }
    }

    fun updateEnrollment(instrumentId: String, enrolled: Boolean): MutableMap<String, Boolean> {
        enrolledCards[instrumentId] = enrolled
        // Returns the live map, so callers' changes show up in enrolledCards.
        return enrolledCards
    }
}
