/*
 * Holds a debit's transaction id and its TransactionState; both start null.
 */
package com.lorvinor.olamoneyrest.models.responses

class ValidateAndDebitResponse {

    var transactionId: String? = null
    var transactionStatus: TransactionState? = null
}
