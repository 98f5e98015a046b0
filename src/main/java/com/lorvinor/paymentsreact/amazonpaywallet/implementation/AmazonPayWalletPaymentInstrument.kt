/*
 * Implements ActionHandler with a private enabled flag fixed at true.
 */
package com.lorvinor.paymentsreact.amazonpaywallet.implementation

import com.lorvinor.paymentsreact.contracts.ActionHandler

class AmazonPayWalletPaymentInstrument: ActionHandler {

    private val enabled: Boolean = true

    override fun handle() {
    }
}
