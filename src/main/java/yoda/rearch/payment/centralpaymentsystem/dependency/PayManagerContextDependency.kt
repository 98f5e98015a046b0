package yoda.rearch.payment.centralpaymentsystem.dependency

import com.lorvinor.customer.payments.models.OmBill
import com.lorvinor.payments.ui.PaymentBrowserActivity
import payments.sdk.adyen.service.AdyenPaymentService
import yoda.rearch.payment.centralpaymentsystem.models.adyen.AdyenContextData

/** What the PayManager needs from the screen it pays for: starting the payment screens from its activity. */
interface PayManagerContextDependency {
    fun startBrowserPayment(activityName: String, requestCode: Int, browserIntentData: PaymentBrowserActivity.BrowserIntentData)
    fun startBillPayment(activityName: String, requestCode: Int, omBill: OmBill, passType: String?)
    fun startAdyenPayment(paymentService: AdyenPaymentService, adyenContextData: AdyenContextData)
}
