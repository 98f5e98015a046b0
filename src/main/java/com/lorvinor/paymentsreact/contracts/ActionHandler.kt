/*
 * Handler contract: canHandle accepts any data, even null, unless overridden; handle then acts.
 */
package com.lorvinor.paymentsreact.contracts

import com.lorvinor.paymentsreact.appcontract.models.PaymentHandleData

internal interface ActionHandler {
    fun canHandle(metaData: PaymentHandleData?): Boolean {
        return true
    }

    fun handle()
}
