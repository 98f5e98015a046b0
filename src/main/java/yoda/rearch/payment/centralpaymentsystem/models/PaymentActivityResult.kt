package yoda.rearch.payment.centralpaymentsystem.models

import android.app.Activity

/** The result code a payment screen returned with. */
class PaymentActivityResult(val resultCode: Int) {
    val isSuccess: Boolean get() = resultCode == Activity.RESULT_OK
}
