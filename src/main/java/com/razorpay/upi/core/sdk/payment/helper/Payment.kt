/*
 * Converts payment API responses into the SDK's Payment model and turns Retrofit responses into
 * Response objects that carry either data or an error. getProcessedResponse checks some body types
 * for an embedded error or a FAILED status before it calls the caller's mapper. Only when no such
 * check matches does it return mapped data. Timestamps the API leaves out are filled with a fixed
 * "Not Available" text. A reflection helper reads the Gson serialized name of an enum constant.
 */
package com.razorpay.upi.core.sdk.payment.helper

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.NetworkResponseHandler
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.payment.repository.internal.CreatePaymentApiResponse
import com.razorpay.upi.core.sdk.payment.repository.internal.PaymentActionApiResponse
import com.razorpay.upi.core.sdk.payment.repository.internal.PaymentApiResponse
import com.razorpay.upi.core.sdk.payment.repository.internal.SearchPaymentApiResponse
import com.razorpay.upi.core.sdk.upi.model.Upi
import java.io.IOException

internal object Payment {
    /**
     * Text stored in timestamp fields that the API returned as null.
     */
    private const val FALLBACK_DATE = "Not Available"

    /**
     * Copies each field unchanged, except that a null createdAt, expireAt or updatedAt is replaced
     * with FALLBACK_DATE.
     */
    fun getPaymentActionResponse(apiResponse: PaymentActionApiResponse) = com.razorpay.upi.core.sdk.payment.model.Payment(
        id = apiResponse.id,
        description = apiResponse.description,
        payees = apiResponse.payees,
        payer = apiResponse.payer,
        upi = apiResponse.upi,
        amount = apiResponse.amount,
        createdAt = apiResponse.createdAt ?: FALLBACK_DATE,
        expireAt = apiResponse.expireAt ?: FALLBACK_DATE,
        updatedAt = apiResponse.updatedAt ?: FALLBACK_DATE,
        type = apiResponse.type,
        status = apiResponse.status
    )

    /**
     * The id is taken from referenceId, and the Upi holds only the transaction id. The type is
     * always PAY and expireAt is always FALLBACK_DATE, whatever the response contains.
     */
    fun getPaymentFromApiResponse(createPaymentApiResponse: CreatePaymentApiResponse) = com.razorpay.upi.core.sdk.payment.model.Payment(
        id = createPaymentApiResponse.referenceId,
        description = createPaymentApiResponse.description ?: "",
        payees = createPaymentApiResponse.payees,
        payer = createPaymentApiResponse.payer,
        upi = Upi(transactionId = createPaymentApiResponse.upiTransactionId),
        amount = Amount(
            currency = createPaymentApiResponse.currency,
            value = createPaymentApiResponse.amount
        ),
        createdAt = createPaymentApiResponse.createdAt,
        expireAt = FALLBACK_DATE,
        updatedAt = createPaymentApiResponse.updatedAt,
        type = PaymentType.PAY,
        status = createPaymentApiResponse.status
    )

    /**
     * The order of checks decides which error the caller sees. For CreatePaymentApiResponse, the
     * body's own error is checked before the FAILED status. For PaymentActionApiResponse, FAILED
     * is checked first, so a FAILED body that also has an error yields PAYMENT_FAILED rather than
     * that error. Any other body type goes straight to processData. For example, an HTTP 200
     * create response with status FAILED and a null error returns PAYMENT_FAILED.
     */
    @Throws(IOException::class)
    internal fun <T, K> getProcessedResponse(
        apiResponse: retrofit2.Response<T>,
        processData: (data: T) -> K
    ): Response<K> {
        if (apiResponse.isSuccessful && apiResponse.body() != null) {
            apiResponse.body()?.let {
                if (it is CreatePaymentApiResponse && it.error != null) {
                    return Response(
                        data = null,
                        error = it.error
                    )
                }

                if (it is CreatePaymentApiResponse && it.status == PaymentStatus.FAILED) {
                    return Response(
                        data = null,
                        error = CustomError(
                            code = "PAYMENT_FAILED",
                            description = "Payer FundSource is null or invalid.",
                            action = true
                        )
                    )
                }

                if (it is SearchPaymentApiResponse && it.error != null) {
                    return Response(
                        data = null,
                        error = it.error
                    )
                }

                if (it is PaymentActionApiResponse && it.status == PaymentStatus.FAILED) {
                    return Response(
                        data = null,
                        error = CustomError(
                            code = "PAYMENT_FAILED",
                            description = "Payer FundSource is null or invalid.",
                            action = true
                        )
                    )
                }

                if (it is PaymentActionApiResponse && it.error != null) {
                    return Response(
                        data = null,
                        error = it.error
                    )
                }

                return Response(
                    data = processData(it),
                    error = null
                )
            }
        }
        // Reached when the HTTP status is not successful or the body is null; the error is then
        // built from the raw Retrofit response.
        return Response(
            data = null,
            error = NetworkResponseHandler.parseError(apiResponse)
        )
    }

    fun <E : Enum<E>> E.serializedName(): String? {
        return try {
            javaClass.getField(this.name).getAnnotation(SerializedName::class.java)?.value
        } catch (e: NoSuchFieldException) {
            null
        }
    }

    /** The same as value.serializedName(), for callers that pass the value. */
    @JvmName("serializedNameOf")
    fun <E : Enum<E>> serializedName(value: E): String? = value.serializedName()

    /**
     * Unlike the create mapper, this one keeps the response's type, adds the UPI customer
     * reference number, and leaves expireAt and updatedAt null instead of using FALLBACK_DATE.
     */
    fun getPaymentFromApiResponse(paymentApiResponse: PaymentApiResponse) = com.razorpay.upi.core.sdk.payment.model.Payment(
        id = paymentApiResponse.referenceId,
        description = paymentApiResponse.description,
        payees = paymentApiResponse.payee,
        payer = paymentApiResponse.payer,
        upi = Upi(
            transactionId = paymentApiResponse.upiTransactionId,
            customerRefId = paymentApiResponse.upiCustomerReferenceNumber
        ),
        amount = Amount(
            currency = paymentApiResponse.currency,
            value = paymentApiResponse.amount
        ),
        createdAt = paymentApiResponse.createdAt,
        type = paymentApiResponse.type,
        status = paymentApiResponse.status,
        expireAt = null,
        updatedAt = null
    )
}
