package yoda.rearch.payment.centralpaymentsystem

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.payments.ui.PaymentBrowserActivity
import yoda.rearch.payment.PaymentRepository
import yoda.rearch.payment.centralpaymentsystem.dependency.PayManagerContextDependency
import yoda.rearch.payment.centralpaymentsystem.models.PayTriggerSource
import yoda.rearch.payment.centralpaymentsystem.models.PaymentActivityResult

/**
 * Pays for a purchase the server could not charge at once: opens the payment page it named through the screen's
 * dependency and, when the page comes back done, confirms the payment with the server's purchase status.
 */
class PayManager(private val triggerSource: PayTriggerSource, private val repository: PaymentRepository,
                 private val dependency: PayManagerContextDependency, private val session: CustomerSession) : ViewModel() {
    private var pendingRequestId: String? = null
    private var onResult: ((Boolean) -> Unit)? = null

    /** onResult hears whether the payment went through. */
    fun payOnPage(url: String, requestId: String?, userId: String?, onResult: (Boolean) -> Unit) {
        pendingRequestId = requestId
        this.onResult = onResult
        val params = hashMapOf("request_id" to (requestId ?: ""), "user_id" to (userId ?: ""),
                "source" to triggerSource.name.lowercase(), "currency" to (session.currencyCode ?: ""))
        dependency.startBrowserPayment(PaymentBrowserActivity::class.java.name, BROWSER_REQUEST_CODE,
                PaymentBrowserActivity.BrowserIntentData(url, params, requestId))
    }

    /** A page that came back cancelled fails the payment; one that came back OK is confirmed with the server. */
    fun handleActivityResult(result: PaymentActivityResult, userId: String?) {
        val done = onResult ?: return
        onResult = null
        if (result.isSuccess) {
            repository.purchaseStatus(userId, pendingRequestId, triggerSource, done)
        } else {
            done(false)
        }
    }

    companion object {
        const val BROWSER_REQUEST_CODE = 100
    }
}

class PayManagerViewModelFactory(private val triggerSource: PayTriggerSource, private val repository: PaymentRepository,
                                 private val dependency: PayManagerContextDependency, private val session: CustomerSession) :
        ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PayManager(triggerSource, repository, dependency, session) as T
}
