/*
 * A concrete, empty subclass of Task that adds no members or behavior.
 */
package com.lorvinor.paymentsreact.intent

class PaymentTask<TResult> : Task<TResult>() {

}
