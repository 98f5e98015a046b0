package com.lorvinor.paymentsreact.phonepewallet.implementation

import com.lorvinor.paymentsreact.contracts.ActionHandler

// canHandle uses the ActionHandler default implementation.
class PhonepeWalletPaymentInstrument : ActionHandler {

    private val enabled: Boolean = true

    /**
     * Calling handle has no effect and changes no state.
     */
    override fun handle() {

    }

}
