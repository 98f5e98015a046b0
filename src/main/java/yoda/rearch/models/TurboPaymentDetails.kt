/*
 * Pairs a nullable tenant string with a nested TransactionDetail read from the JSON key
 * transaction.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class TurboPaymentDetails(@SerializedName("tenant") val
                               tenant:String?,@SerializedName("transaction") val
                               transactionDetails:TransactionDetail?
)
