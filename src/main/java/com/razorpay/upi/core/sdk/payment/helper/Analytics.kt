/*
 * Builds string-keyed maps that describe payments for analytics events. The create-payment,
 * approve/reject-collect and success builders share private helpers and nest their output under
 * the keys "request-payer", "payee" and "txn_details". The search builder returns a flat map
 * instead. Null inputs become empty strings, so every key is present in every map. Customer
 * identity is not passed in as an argument: it is read from InitData.customerReference each time a
 * map is built.
 */
package com.razorpay.upi.core.sdk.payment.helper

import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentFundSource
import com.razorpay.upi.core.sdk.payment.model.PaymentParty
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.upi.model.Upi

internal object Analytics {

    /**
     * A missing VPA or merchant code becomes an empty string, so both keys are always present.
     */
    private fun getPayeeMap(vpa: String?, mcc: String?): HashMap<String, Any?> {
        return hashMapOf(
            "vpa" to (vpa ?: ""),
            "merchant_code" to (mcc ?: "")
        )
    }

    /**
     * The customer_id value is not an argument: it is read from InitData.customerReference when
     * the map is built. Every null argument becomes an empty string.
     */
    private fun getPayerMap(
        vpa: String?,
        fundSourceId: String?,
        maskedAccountNumber: String?,
        ifsc: String?
    ): HashMap<String, Any?> {
        return hashMapOf(
            "vpa" to (vpa ?: ""),
            "customer_id" to InitData.customerReference ,
            "fundSourceId" to (fundSourceId ?: ""),
            "maskedAccountNumber" to (maskedAccountNumber ?: ""),
            "ifsc" to (ifsc ?: "")
        )
    }

    /**
     * The payment type's value is written under both payment_type and txn_type, and merchant_name
     * is always blank. The amount is stored as text, so a value of 500 becomes "500".
     */
    private fun getPaymentDetailsInMap(payment: com.razorpay.upi.core.sdk.payment.model.Payment): Map<String, Any?> {
        return mapOf(
            "amount" to payment.amount.value.toString(),
            "currency" to payment.amount.currency,
            "status" to payment.status.value,
            "payment_type" to payment.type.value,
            "txn_type" to payment.type.value,
            "merchant_name" to ""
        )
    }

    /**
     * The arn key is always blank, and txn_id is blank when upi or its transactionId is null. The
     * amount is stored as text and the currency defaults to "INR", so an amount of 0 gives "0"
     * with "INR".
     */
    private fun getTransactionDetailsMap(
        upi: Upi?,
        paymentType: PaymentType?,
        description: String,
        expireAt: String,
        amount: Long,
        currency: String = "INR"
    ): HashMap<String, Any?> {
        return hashMapOf(
            "arn" to "",
            "txn_id" to (upi?.transactionId ?: ""),
            "amount" to amount.toString(),
            "currency" to currency,
            "payment_type" to (paymentType?.value ?: ""),
            "expiryAt" to expireAt,
            "txn_note" to description
        )
    }

    /**
     * A null list gives an empty list; otherwise each payment is mapped in its original order.
     */
    fun getAllPaymentDetailsInMap(payments: List<com.razorpay.upi.core.sdk.payment.model.Payment>?): List<Map<String, Any?>> {
        return payments?.map {
            getPaymentDetailsInMap(it)
        } ?: emptyList()
    }

    /**
     * The same vpa fills both the payer and payee maps. For example, "a@b" appears under both
     * "request-payer" and "payee". The payer's fundSourceId and the payee's merchant code are
     * blank. The transaction details carry amount "0" and an empty payment_type.
     */
    fun getApproveAndRejectCollectStartProperties(
        upi: Upi,
        vpa: String,
        fundSource: PaymentFundSource?,
    ): HashMap<String, Any?> {
        return hashMapOf(
            "request-payer" to getPayerMap(
                vpa,
                "",
                fundSource?.maskedAccountNumber,
                fundSource?.ifsc
            ),
            "payee" to getPayeeMap(vpa, ""),
            "txn_details" to getTransactionDetailsMap(upi, null, "", "", 0L),
        )
    }

    /**
     * Only ids are known for the payer here, so the masked account number and IFSC are passed as
     * blanks.
     */
    fun getCreatePaymentStartProperties(
        upi: Upi,
        payee: Payee?,
        payer: Payer?,
        amount: Long,
        paymentType: PaymentType,
        description: String,
        expireAt: String
    ): HashMap<String, Any?> {
        return hashMapOf(
            "request-payer" to getPayerMap(
                payer?.vpa,
                payer?.fundSourceId,
                "",
                ""
            ),
            "payee" to getPayeeMap(payee?.vpa, payee?.mcc),
            "txn_details" to getTransactionDetailsMap(upi, paymentType, description, expireAt, amount),
        )
    }

    /**
     * Unlike the other builders, limit and offset stay as Int values rather than text.
     */
    fun getSearchPaymentsStartProperties(
        limit: Int,
        offset: Int,
        paymentStatus: PaymentStatus,
        paymentType: PaymentType
    ): HashMap<String, Any?> {
        return hashMapOf(
                    "customer_id" to InitData.customerReference,
                    "limit" to limit,
                    "offset" to offset,
                    "status" to paymentStatus.value,
                    "type" to paymentType.value
                )
    }

    /**
     * A null amount gives "0" with currency "INR", and a null description becomes an empty string.
     * The payer's fundSourceId is always blank.
     */
    fun getSuccessProperties(
        upi: Upi?,
        payee: PaymentParty?,
        payer: PaymentParty?,
        amount: Amount?,
        paymentType: PaymentType?,
        description: String?,
        expireAt: String
    ): HashMap<String, Any?> {
        return hashMapOf(
            "request-payer" to getPayerMap(
                payer?.vpa,
                "",
                payer?.fundSource?.maskedAccountNumber,
                payer?.fundSource?.ifsc
            ),
            "payee" to getPayeeMap(payee?.vpa, payee?.mcc),
            "txn_details" to getTransactionDetailsMap(
                upi,
                paymentType,
                description ?: "",
                expireAt,
                amount?.value ?: 0,
                amount?.currency ?: "INR"
            ),
        )
    }
}
