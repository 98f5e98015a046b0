/*
 * Runs on the Timer's thread, and when the loader has made its one fetch attempt and holds a
 * payment response, it closes the loader and passes the response to
 * Utils.handleCreditPaymentResult.
 */
package com.lorvinor.olamoneyrest.core.bottomsheet

import com.lorvinor.olamoneyrest.utils.Utils
import java.util.TimerTask

class PaymentCheckTask(fragment: CreditPaymentLoader) : TimerTask() {

    private val loader = fragment

    override fun run() {
        loader.apply {
            if (attemptCount == CreditPaymentLoader.MAX_ATTEMPTS && creditProtectPayment != null) {
                dismissAllowingStateLoss()
                Utils.handleCreditPaymentResult(this.context, this.activity, this, creditProtectPayment, -1)
            }
        }
    }
}
