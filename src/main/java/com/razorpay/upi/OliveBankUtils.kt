package com.razorpay.upi

import android.app.Activity
import com.calbedor.upi.transport.api.Result

/** Turns the bank library's answers into the SDK's models. */
internal object OliveBankUtils {
    /**
     * The banks of a successful bank-list answer; its data is the library's bank list (a
     * non-empty list, as OliveAccountUtils.toBanks takes it).
     */
    fun toSvecaBanks(result: Result<*>, activity: Activity, controller: FlowController): Banks =
        OliveAccountUtils.toBanks(result.data as List<Any>)
}
