/*
 * Collect request details; payer and payee start null and are assigned after construction.
 */
package com.razorpay.upi

class CollectRequest constructor(val amount: String, val currency: String, val description: String?, val expireAt: Long) {
    var payer: Beneficiary? = null
    var payee: Vpa? = null
}
