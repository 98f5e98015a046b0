/*
 * Wraps the payment endpoints as suspend calls that return a Response instead of throwing. Each
 * method builds its request from its arguments plus shared InitData and Device state. It then
 * hands the raw Retrofit response and a mapping lambda to the helper Payment.getProcessedResponse,
 * and the lambda turns the API body into SDK model types. Exceptions from the call or the mapping
 * are sent to Sentry and returned as a CustomError Response.
 */
package com.razorpay.upi.core.sdk.payment.repository

import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.device.base.Device
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import com.razorpay.upi.core.sdk.payment.model.Payee
import com.razorpay.upi.core.sdk.payment.model.Payer
import com.razorpay.upi.core.sdk.payment.model.PaymentInitiationModeEnum
import com.razorpay.upi.core.sdk.payment.model.PaymentPurposeEnum
import com.razorpay.upi.core.sdk.payment.model.PaymentStatus
import com.razorpay.upi.core.sdk.payment.model.PaymentType
import com.razorpay.upi.core.sdk.payment.repository.internal.ApproveCollectRequestBody
import com.razorpay.upi.core.sdk.payment.repository.internal.CreatePaymentRequestBody
import com.razorpay.upi.core.sdk.payment.repository.internal.PaymentActionApiResponse
import com.razorpay.upi.core.sdk.payment.repository.internal.SearchPaymentResponse
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.core.sdk.upi.model.Upi

internal object Payment {

    /**
     * Created by lazy from RetrofitClient.instance on the first call to any method here and reused
     * after that; Kotlin's default lazy mode synchronizes that first creation across threads.
     */
    internal val paymentApiInterface by lazy {
        RetrofitClient.instance.create(PaymentApiInterface::class.java)
    }

    /**
     * Fetches one page of payments matching a transaction id, type and status. Limit and offset
     * become the count and skip query parameters, so limit 10 with offset 20 asks for ten items
     * after skipping twenty.
     */
    internal suspend fun searchPayments(
        upiTransactionId: String,
        paymentType: PaymentType,
        paymentStatus: PaymentStatus,
        limit: Int,
        offset: Int,
    ): Response<SearchPaymentResponse> {
        return try {
            // The helper is written with its full package because the simple name Payment here
            // means this object. The refresh flag is always sent as true, and the customer
            // reference comes from InitData.
            com.razorpay.upi.core.sdk.payment.helper.Payment.getProcessedResponse(
                paymentApiInterface.searchPayment(
                    Device.getHeaders(),
                    InitData.customerReference,
                    true,
                    upiTransactionId,
                    paymentType,
                    paymentStatus,
                    limit,
                    offset,
                ),
            ) { paymentSearchApiResponse ->
                SearchPaymentResponse(
                    paymentSearchApiResponse.items.size,
                    paymentSearchApiResponse.items.map {
                        // The result's count is the size of the returned page, not a server total:
                        // a page of three items gives count 3 whatever limit was asked. Each item
                        // is mapped separately.
                        com.razorpay.upi.core.sdk.payment.helper.Payment.getPaymentFromApiResponse(
                            it,
                        )
                    },
                )
            }
        } catch (exception: Exception) {
            // Every Exception, including coroutine cancellation since it is an Exception subtype,
            // is reported to Sentry and returned as an error Response rather than rethrown.
            Sentry.captureException(exception)
            Response(error = CustomError(exception))
        }
    }

    internal suspend fun createPayment(
        upi: Upi,
        amount: Amount,
        description: String,
        payer: Payer,
        payee: Payee,
        paymentPurposeEnum: PaymentPurposeEnum,
        paymentInitiationModeEnum: PaymentInitiationModeEnum,
        credential: HashMap<*, *>,
    ): Response<com.razorpay.upi.core.sdk.payment.model.Payment> {
        // The body takes transaction and reference ids from upi and device location from InitData
        // metadata. It splits amount into currency and value, passes the credential map unchanged
        // and wraps the single payee in a one-element list.
        return try {
            com.razorpay.upi.core.sdk.payment.helper.Payment.getProcessedResponse(
                paymentApiInterface.createPayment(
                    Device.getHeaders(),
                    CreatePaymentRequestBody(
                        upi.transactionId,
                        upi.referenceId,
                        deviceLocationDetails = InitData.metadata.deviceLocationDetails,
                        currency = amount.currency,
                        amount = amount.value,
                        note = description,
                        payer = payer,
                        credentials = credential,
                        listOf(payee),
                    ),
                ),
            ) { paymentApiResponse ->
                com.razorpay.upi.core.sdk.payment.helper.Payment.getPaymentFromApiResponse(
                    paymentApiResponse,
                )
            }
        } catch (exception: Exception) {
            Sentry.captureException(exception)
            Response(error = CustomError(exception))
        }
    }

    internal suspend fun approveCollect(upi: Upi, payer: Payer): Response<com.razorpay.upi.core.sdk.payment.model.Payment> {
        return try {
            // No Device headers are passed here; the interface method carries fixed JSON
            // content-type and accept headers instead. The whole Upi object travels in the body
            // with the payer and device location.
            com.razorpay.upi.core.sdk.payment.helper.Payment.getProcessedResponse<PaymentActionApiResponse, com.razorpay.upi.core.sdk.payment.model.Payment>(
                paymentApiInterface.approveCollect(
                    ApproveCollectRequestBody(
                        deviceLocationDetails = InitData.metadata.deviceLocationDetails,
                        payer = payer,
                        upi = upi,
                    ),
                ),
            ) { paymentActionApiResponse ->
                com.razorpay.upi.core.sdk.payment.helper.Payment.getPaymentActionResponse(
                    paymentActionApiResponse,
                )
            }
        } catch (exception: Exception) {
            Sentry.captureException(exception)
            Response(error = CustomError(exception))
        }
    }

    internal suspend fun rejectCollect(upi: Upi): Response<com.razorpay.upi.core.sdk.payment.model.Payment> {
        return try {
            // Only the UPI transaction id is sent, as a path segment. The reply is mapped by
            // getPaymentActionResponse, the same mapper approveCollect uses.
            com.razorpay.upi.core.sdk.payment.helper.Payment.getProcessedResponse<PaymentActionApiResponse, com.razorpay.upi.core.sdk.payment.model.Payment>(
                paymentApiInterface.rejectCollect(
                    Device.getHeaders(),
                    upiTransactionId = upi.transactionId,
                ),
            ) { paymentActionApiResponse ->
                com.razorpay.upi.core.sdk.payment.helper.Payment.getPaymentActionResponse(
                    paymentActionApiResponse,
                )
            }
        } catch (exception: Exception) {
            Sentry.captureException(exception)
            Response(error = CustomError(exception))
        }
    }
}
