package com.razorpay.upi.core.sdk.payment.helper

import com.razorpay.upi.core.sdk.datastore.base.FundSourceStore
import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.payment.model.Payee

/**
 * Utility to perform payee and payer validations
 */
internal object Validations {

    /**
     * Validates payee parameters.
     * @param payee Payee instance/
     * @return Triple(
     * [com.razorpay.upi.core.sdk.fundSource.model.FundSource] - Payee's FundSource to be used
     * for payment.
     *
     * String - Payee's VPA to be used for payment.
     *
     * CustomError
     * )
     */
    fun validatePayee(payee: Payee): Triple<FundSource?, String?, CustomError?> {
        // An explicit vpa wins. Otherwise the address of the fund source's first linked VPA is
        // used, and it is null if that list is empty.
        val payeeVpa = payee.vpa ?: payee.fundSource?.vpas?.firstOrNull()?.address

        // At least one should be present - fundSource or vpa
        val payeeFundSource = payee.fundSource
        // Rejected only when neither a vpa nor a fund source is available.
        if (payeeVpa == null && payeeFundSource == null) {
            return Triple(
                null, null, CustomError(
                    code = "INVALID_REQUEST",
                    description = "Both FundSourceId and VPA cannot be null for Payee.",
                    action = true
                )
            )
        }

        // If passed, payee's fundSource should have linked vpas
        if (payeeFundSource != null && payeeFundSource.vpas.isEmpty()) {
            // A fund source with no linked VPAs is rejected even when payee.vpa was given
            // explicitly.
            return Triple(
                null, null, CustomError(
                    code = "INVALID_REQUEST",
                    description = "FundSource doesn't have linked VPA(s) for Payee.",
                    action = true
                )
            )
        }

        return Triple(payeeFundSource, payeeVpa, null)
    }

    /**
     *
     * Validates payer parameters.
     * @param fundSourceIdOrAccountNumber FundSourceId of a linked fundSource
     * @param vpa VPA linked to fundSource
     * @return Triple(
     * [com.razorpay.upi.core.sdk.fundSource.model.FundSource] - Payer's FundSource to be used
     * for payment.
     *
     * String - Payer's VPA to be used for payment.
     *
     * CustomError
     * )
     */
    fun validatePayer(fundSourceIdOrAccountNumber: String?, vpa: String?): Triple<FundSource?, String?, CustomError?> {
        // Read before the argument checks. Linked fund sources must already be in the store or the
        // call fails with INSUFFICIENT_DATA.
        val fundSources = FundSourceStore.linkedFundSources

        if (fundSourceIdOrAccountNumber == null && vpa == null) {
            return Triple(
                null, null, CustomError(
                    code = "INVALID_REQUEST",
                    description = "Both FundSourceId and VPA cannot be null for Payer.",
                    action = true
                )
            )
        }

        //If linked fundSources is null
        if (fundSources.isNullOrEmpty()) {
            return Triple(
                null, null, CustomError(
                    code = "INSUFFICIENT_DATA",
                    description = "Linked FundSources should be fetched before the payment invocation.",
                    action = false
                )
            )
        }

        // The identifier may match either the id or the masked account number, and the first match
        // wins. The vpa is used for lookup only when no identifier is given, so with both given
        // the vpa is never matched against the found source.
        val payerFundSource = if (fundSourceIdOrAccountNumber != null) {
            fundSources.find { fsSource ->
                fsSource.id == fundSourceIdOrAccountNumber || fsSource.maskedAccountNumber == fundSourceIdOrAccountNumber
            }
        } else fundSources.find { fundSource ->
            fundSource.vpas.any {
                it?.address == vpa
            }
        }

        //If payer fundSource doesn't exist in linked fundSources
        if (payerFundSource == null) {
            return Triple(
                null, null, CustomError(
                    code = "INVALID_REQUEST",
                    description = "Payer FundSource is null or invalid.",
                    action = true
                )
            )
        }

        // An explicit vpa takes precedence over the fund source's primaryVpa.
        val payerVpa = vpa ?: payerFundSource.primaryVpa

        //If vpa is not found for the payer
        if (payerVpa.isEmpty()) {
            return Triple(
                null, null, CustomError(
                    code = "INVALID_REQUEST",
                    description = "Payer has no VPA address, which is required for payment.",
                    action = true
                )
            )
        }

        return Triple(payerFundSource, payerVpa, null)
    }
}
