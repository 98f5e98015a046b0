/*
 * Asks the payment server whether a request's purchase is paid and passes a yes or no to a
 * callback. The HTTP service is created from BookingRepository on first use and then reused.
 */
package yoda.rearch.payment

import com.google.gson.JsonObject
import com.ixtatix.network.ResponseListener
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.payments.models.RidePaymentRequest
import yoda.payment.http.PaymentHttpService
import yoda.rearch.core.BookingRepository
import yoda.rearch.payment.centralpaymentsystem.models.PayTriggerSource

/** The payment server's calls the PayManager makes. */
class PaymentRepository {
    private val service by lazy { BookingRepository.getInstance().createService(PaymentHttpService::class.java) }

    /** Whether the server has the purchase of a request as paid (its status SUCCESS). */
    fun purchaseStatus(userId: String?, requestId: String?, source: PayTriggerSource, done: (Boolean) -> Unit) {
        // The trigger source's enum name is sent in lower case.
        val request = RidePaymentRequest(userId, source.name.lowercase(), null, null, requestId, null, null, false)
        service.post(request).enqueue("PURCHASE_STATUS", object : ResponseListener<JsonObject, HttpsErrorCodes> {
            override fun onSuccess(response: JsonObject?) {
                // A null response or missing status gives false. The match ignores case, so
                // "success" counts.
                done("SUCCESS".equals(response?.get("status")?.asString, true))
            }

            override fun onFailure(throwable: Throwable?, error: HttpsErrorCodes?) {
                // A failed call also reports false, the same as an unpaid purchase.
                done(false)
            }
        })
    }
}
