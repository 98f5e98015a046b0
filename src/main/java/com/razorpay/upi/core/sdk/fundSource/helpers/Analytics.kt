/*
 * Builds the key-value payloads attached to analytics events for fund source, PIN, balance, VPA
 * and OTP flows. Each public method takes values from its caller, plus InitData.customerReference
 * for customer-scoped events, and returns a new HashMap. Most come in pairs: a "start" map built
 * from request inputs and a "success" or response map built from results. Some payloads are nested
 * under a "request" or "response" key and others are flat. Null inputs are mostly replaced by
 * blank strings, several keys carry fixed literals instead of inputs, and fund source lists are
 * expanded through two private helpers.
 */
package com.razorpay.upi.core.sdk.fundSource.helpers

import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.fundSource.model.Amount
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.model.FundSourceType
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.ResendOTPApiResponse
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.vpa.model.VPAStatus

object Analytics {

    /**
     * Flattens one fund source into the map used for each entry of the fund source list event.
     * upiPinSet, otpLength, upiPinLength and balance are sent as their toString() text, while
     * isPrimary and atmPinLength keep their own types. otpFormat, status, atmpinFormat, aeba and
     * dType are fixed literals.
     */
    private fun getFundSourceForAnalytics(fundSource: com.razorpay.upi.core.sdk.fundSource.model.FundSource): HashMap<String, Any?> {
        return hashMapOf(
            "name" to fundSource.customerName,
            "mbeba" to fundSource.upiPinSet.toString(),
            "iin" to fundSource.fundSourceProvider.upiIIN,
            "accRefNumber" to fundSource.accountReferenceNumber,
            "otpLength" to fundSource.otpLength.toString(),
            "otpFormat" to "NUM",
            "dLength" to fundSource.upiPinLength.toString(),
            "balance" to fundSource.balance.toString(),
            "primary" to fundSource.isPrimary,
            "maskedAccnumber" to fundSource.maskedAccountNumber,
            "status" to "A",
            "atmpinFormat" to "",
            "aeba" to "N",
            "ifsc" to fundSource.ifsc,
            "vpa" to if (fundSource.vpas.isNullOrEmpty()) "" else {
                // Reached only when vpas is neither null nor empty, so the helper never receives
                // an empty list; otherwise "vpa" is blank.
                FundSource.getPrimaryOrDefaultVPA(
                    fundSource.vpas
                )
            },
            "atmpinlength" to fundSource.atmPinLength,
            "type" to fundSource.type.value,
            "dType" to "NUM"
        )
    }

    /**
     * A null list gives an empty list rather than null, so the "data" entry is always a list.
     * Order follows the input, with one map per fund source.
     */
    private fun getFundSourceListForAnalytics(fundSources: List<com.razorpay.upi.core.sdk.fundSource.model.FundSource>?): List<HashMap<String, Any?>> {
        val fundSourcesList = ArrayList<HashMap<String, Any?>>()
        fundSources?.forEach { fundSource ->
            fundSourcesList.add(getFundSourceForAnalytics(fundSource))
        }
        return fundSourcesList
    }

    /**
     * The inputs sit under a nested "request" key. A null type becomes a blank acc_type, and card
     * is stored as the object itself, not split into fields.
     */
    fun getSetPinStartHashMap(
        maskedAccountNumber: String, type: FundSourceType?, fundSourceProviderName: String,
        fundSourceUpiPinSet: Boolean, vpa: String, fundSourceId: String, card: Card
    ): HashMap<String, Any?> {
        return hashMapOf(
            "request" to hashMapOf(
                "bank_account_number_masked" to maskedAccountNumber,
                "acc_type" to (type?.value ?: ""),
                "bank_name" to fundSourceProviderName,
                "mbeba" to fundSourceUpiPinSet,
                "vpa" to vpa,
                "fundSourceId" to fundSourceId,
                "card" to card
            )
        )
    }

    /**
     * Only the provider name comes from the caller; account number and type are blank, and mbeba
     * is fixed at "Y".
     */
    fun getChangePinStartHashMap(fundSourceProviderName: String): HashMap<String, Any?> {
        return hashMapOf(
            "request" to hashMapOf(
                "bank_account_number_masked" to "", "acc_type" to "",
                "bank_name" to fundSourceProviderName, "mbeba" to "Y"
            )
        )
    }

    /**
     * Same "request" shape as the set-PIN start map, but without vpa, fund source id or card.
     */
    fun getResetPinStartHashMap(
        maskedAccountNumber: String, type: FundSourceType?, fundSourceProviderName: String,
        fundSourceUpiPinSet: Boolean
    ): HashMap<String, Any?> {
        return hashMapOf(
            "request" to hashMapOf(
                "bank_account_number_masked" to maskedAccountNumber,
                "acc_type" to (type?.value ?: ""),
                "bank_name" to fundSourceProviderName,
                "mbeba" to fundSourceUpiPinSet
            )
        )
    }

    /**
     * Shared by the set, reset and change PIN success events. A null fund source yields blanks for
     * every field except mbeba, which is "Y" in all cases, so dLength holds either the PIN length
     * or an empty string. The inner map comes from mapOf, so it is read-only, unlike the other
     * nested maps here.
     */
    fun getSetOrResetOrChangePinSuccessHashMap(fundSource: com.razorpay.upi.core.sdk.fundSource.model.FundSource?): HashMap<String, Any?> {
        return hashMapOf(
            "response" to mapOf(
                "bank_account_number_masked" to (fundSource?.maskedAccountNumber ?: ""),
                "acc_type" to (fundSource?.type?.value ?: ""),
                "bank_name" to (fundSource?.fundSourceProvider?.name ?: ""),
                "mbeba" to "Y",
                "dLength" to (fundSource?.upiPinLength ?: "")
            )
        )
    }

    /**
     * Flat map with no request wrapper; account_number is always blank.
     */
    fun getBalanceStartHashMap(
        fundSourceId: String, vpa: String, fundSourceProviderName: String
    ): HashMap<String, Any?> = hashMapOf(
            "fundSourceId" to fundSourceId,
            "vpa" to vpa,
            "account_number" to "",
            "bank_name" to fundSourceProviderName
        )

    /**
     * A null fund source, or one without vpas, gives a blank vpa. The balance calls toString() on
     * a nullable value, so a null amount or value is sent as the text "null", while currency falls
     * back to blank.
     */
    fun getBalanceSuccessHashMap(
        fundSource: com.razorpay.upi.core.sdk.fundSource.model.FundSource?, amount: Amount?
    ): HashMap<String, Any?> = hashMapOf(
            "fundSourceId" to (fundSource?.id ?: ""),
            "vpa" to if (fundSource?.vpas.isNullOrEmpty()) "" else {
                FundSource.getPrimaryOrDefaultVPA(
                    fundSource?.vpas
                )
            },
            "bank_account_number_masked" to (fundSource?.maskedAccountNumber ?: ""),
            "bank_name" to (fundSource?.fundSourceProvider?.name ?: ""),
            "balance" to (amount?.value).toString(),
            "currency" to (amount?.currency ?: "")
        )

    /**
     * Only the customer reference, read from InitData at call time, is filled; the other keys are
     * blank placeholders.
     */
    fun getLinkedFundSourceStartHashMap(): HashMap<String, Any?> = hashMapOf(
            "customer_id" to InitData.customerReference,
            "customer_name" to "", "customer_phone_number" to "",
            "reference_id" to ""
        )

    /**
     * The whole Response object goes under "data" unchanged.
     */
    fun getLinkedFundSourceSuccessHashMap(
        response: Response<GetFundSourcesResponse>
    ): HashMap<String, Any?> = hashMapOf(
            "customer_id" to InitData.customerReference,
            "data" to response
        )

    /**
     * Flat map in which primary keeps its Boolean type; the success map below sends it as text
     * instead.
     */
    fun getLinkVPAStartHashMap(vpa: String, fundSourceId: String, primary: Boolean): HashMap<String, Any?> =
        hashMapOf(
            "customer_id" to InitData.customerReference,
            "vpa" to vpa,
            "fundSourceId" to fundSourceId,
            "primary" to primary
        )

    /**
     * handle is the text after the last "@": "user@bank" gives "bank", and a vpa without "@" gives
     * the whole string, since split always returns at least one element. primary is sent as "true"
     * or "false". A null fund source leaves its fields blank, so mbeba is either the upiPinSet
     * value or an empty string.
     */
    fun getLinkVPASuccessHashMap(
        vpa: String, fundsource: com.razorpay.upi.core.sdk.fundSource.model.FundSource?,
        primary: Boolean, status: VPAStatus?
    ): HashMap<String, Any?> {
        return hashMapOf(
            "vpa" to vpa,
            "username" to "",
            "handle" to vpa.split("@").lastOrNull(),
            "status" to (status?.value ?: ""),
            "customer_id" to InitData.customerReference,
            "active_acc_count" to "",
            "fundSourceId" to (fundsource?.id ?: ""),
            "primary" to primary.toString(),
            "account_number" to (fundsource?.maskedAccountNumber ?: ""),
            "account_type" to (fundsource?.type?.value ?: ""),
            "bank_name" to (fundsource?.fundSourceProvider?.name ?: ""),
            "banking_name" to (fundsource?.customerName ?: ""),
            "mbeba" to (fundsource?.upiPinSet ?: "")
        )
    }

    fun getDeleteVPAStartHashMap(vpa: String): HashMap<String, Any?> {
        return hashMapOf(
            "customer_id" to InitData.customerReference,
            "vpa" to vpa
        )
    }

    fun getDeleteVPASuccessHashMap(
        vpa: String, fundSources: List<com.razorpay.upi.core.sdk.fundSource.model.FundSource>?,
        deletedAt: String?
    ): HashMap<String, Any?> {
        // default_vpa is taken from the first fund source alone. A null or empty list, or a first
        // entry with no vpas, gives a blank.
        val primaryVpa = if (!fundSources.isNullOrEmpty()) {
                if (fundSources.firstOrNull()?.vpas.isNullOrEmpty())
                    "" else FundSource.getPrimaryOrDefaultVPA(
                    fundSources.firstOrNull()?.vpas
                )
            } else ""

        return hashMapOf(
            "vpa" to vpa,
            "customer_id" to InitData.customerReference,
            "default_vpa" to primaryVpa,
            "deletedAt" to (deletedAt ?: "")
        )
    }

    /**
     * The bank code is the only filled field, stored as "id" under "request".
     */
    fun getFundSourceStartHashMap(npciBankCode: String): HashMap<String, Any?> = hashMapOf(
            "request" to hashMapOf(
                "name" to "",
                "id" to npciBankCode,
                "ifsc" to "",
                "upi" to "",
                "product" to ""
            )
        )

    /**
     * result is always "Success" whatever statusCode holds, and code may be null. The fund sources
     * are expanded through getFundSourceListForAnalytics.
     */
    fun getFundSourceAnalyticsResponse(
        statusCode: String?,
        fundSources: List<com.razorpay.upi.core.sdk.fundSource.model.FundSource>?
    ): HashMap<String, Any?> {
        return hashMapOf(
            "response" to hashMapOf(
                "result" to "Success",
                "code" to statusCode,
                "data" to getFundSourceListForAnalytics(fundSources)
            )
        )
    }

    /**
     * Flat map whose account fields are blank; vpa, fund source id and card come from the caller.
     */
    fun getResendOtpStartHashMap(vpa: String, fundSourceId: String, card: Card): HashMap<String, Any?> =
        hashMapOf(
            "bank_account_number_masked" to "",
            "acc_type" to "",
            "bank_name" to "",
            "mbeba" to "",
            "vpa" to vpa,
            "fundSourceId" to fundSourceId,
            "card" to card
        )

    /**
     * A null response gives blanks in every field except otpFormat, which is fixed at "NUM".
     * otpLength and dLength therefore hold either the response value or an empty string.
     */
    fun getResendOtpSuccessHashMap(
        resendOTPApiResponse: ResendOTPApiResponse?
    ): HashMap<String, Any?> {
        return hashMapOf(
            "response" to hashMapOf(
                "otpLength" to (resendOTPApiResponse?.otpLength ?: ""),
                "otpFormat" to "NUM",
                "bank_account_number_masked" to (resendOTPApiResponse?.maskedAccountNumber ?: ""),
                "acc_type" to (resendOTPApiResponse?.type?.value ?: ""),
                "bank_name" to (resendOTPApiResponse?.fundSourceProvider?.name ?: ""),
                "mbeba" to (resendOTPApiResponse?.upiPinSet ?: ""),
                "dLength" to (resendOTPApiResponse?.upiPinLength ?: "")
            )
        )
    }
}
