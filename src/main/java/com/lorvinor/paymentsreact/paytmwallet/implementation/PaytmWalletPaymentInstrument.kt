/*
 * Implements ActionHandler for the wallet instrument and holds an enabled flag set to true.
 */
package com.lorvinor.paymentsreact.paytmwallet.implementation

import com.lorvinor.paymentsreact.contracts.ActionHandler

class PaytmWalletPaymentInstrument : ActionHandler {

    private val enabled: Boolean = true

    override fun handle() {
    }

}
