package com.razorpay.upi.core.sdk.fundSource.helpers

import com.razorpay.upi.core.sdk.fundSource.model.FundSource as LinkedFundSource
import com.razorpay.upi.core.sdk.fundSource.repository.internal.FundSourceApiResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.GetBalanceApiResponse
import com.razorpay.upi.core.sdk.fundSource.repository.internal.LinkVPAFundSourceRequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.LinkVPARequestBody
import com.razorpay.upi.core.sdk.fundSource.repository.internal.VpaApiResponse
import com.razorpay.upi.core.sdk.vpa.model.VPA
import com.razorpay.upi.core.sdk.vpa.model.VPAStatus

/**
 * This object is intended to be used with helper functions
 */
internal object FundSource {

    /**
     * Method to fetch linked fund source model for the given id from the input list of linked fund sources
     * @param fundSourceId: linked fund source id
     * @param linkedFundSources: List of linked fund sources
     */
    fun getFundSourceById(
        fundSourceId: String,
        linkedFundSources: List<LinkedFundSource>?
    ): LinkedFundSource? {
        // Returns null when the list is null or has no match; with duplicate ids the first one
        // wins.
        return linkedFundSources?.firstOrNull { it.id == fundSourceId }
    }

    /**
     * Method to convert the api response model to linked fund source model
     */

    fun getFundSourceFromApiResponse(
        apiResponse: FundSourceApiResponse,
        vpa: String? = null,
        vpaStatus: VPAStatus? = null
    ): LinkedFundSource {
        // A missing customer name or account reference becomes an empty string, and a missing
        // balance becomes 0. fundSourceProvider must be present or this throws.
        return LinkedFundSource(
            id = apiResponse.id,
            type = apiResponse.type,
            customerName = apiResponse.customerName ?: "",
            accountReferenceNumber = apiResponse.accountReferenceNumber ?: "",
            maskedAccountNumber = apiResponse.maskedAccountNumber,
            ifsc = apiResponse.ifsc,
            upiPinSet = apiResponse.upiPinSet,
            upiPinLength = apiResponse.upiPinLength,
            otpLength = apiResponse.otpLength,
            atmPinLength = apiResponse.atmPinLength,
            balance = apiResponse.balance?.value ?: 0,
            initialVPAs = getVPAListFromVpaApiResponseList(
                apiResponse.vpas?.items,
                vpa,
                vpaStatus,
                apiResponse.primary
            ),
            fundSourceProvider = apiResponse.fundSourceProvider!!

        )
    }

    /**
     * Copies everything from the existing fund source except the masked account number, balance
     * and due amount, which come from the balance response. A missing or non-integer outstanding
     * amount (for example "12.50") gives a due amount of 0.
     */
    fun getFundSourceFromGetBalanceApiResponse(
        fundSource: LinkedFundSource,
        apiResponse: GetBalanceApiResponse
    ): LinkedFundSource {
        return LinkedFundSource(
            id = fundSource.id,
            type = fundSource.type,
            customerName = fundSource.customerName,
            accountReferenceNumber = fundSource.accountReferenceNumber,
            maskedAccountNumber = apiResponse.maskedAccountNumber,
            ifsc = fundSource.ifsc,
            upiPinSet = fundSource.upiPinSet,
            upiPinLength = fundSource.upiPinLength,
            otpLength = fundSource.otpLength,
            atmPinLength = fundSource.atmPinLength,
            balance = apiResponse.amount.toLong(),
            initialVPAs = fundSource.vpas,
            fundSourceProvider = fundSource.fundSourceProvider,
            outstandingBalance = apiResponse.outstandingAmount?.toLongOrNull() ?: 0
        )
    }

    /**
     * Method to convert the list of api response models to list of fund source models
     */
    fun getFundSourceListFromApiResponse(
        fundSourceApiResponseList: List<FundSourceApiResponse>?,
        vpa: String? = null,
        vpaStatus: VPAStatus? = null
    ): List<LinkedFundSource> {
        // A null input list yields an empty list. Order is kept, and the same vpa and vpaStatus
        // are passed for every entry.
        val response = mutableListOf<LinkedFundSource>()
        fundSourceApiResponseList?.forEach {
            response.add(getFundSourceFromApiResponse(it, vpa, vpaStatus))
        }
        return response
    }

    /**
     * Method returns the address of the VPA marked as primary in the list of VPAs,
     * else the address of the first VPA, else an empty string
     */
    fun getPrimaryOrDefaultVPA(vpas: List<VPA?>?): String {
        // If no entry is primary, the first entry is used even when it is null. For [null, b] this
        // returns "" rather than b's address.
        return vpas?.firstOrNull { it?.primary == true }?.address
            ?: vpas?.firstOrNull()?.address
            ?: ""
    }

    /**
     * Internal method to convert the VPA API response model to core sdk VPA model
     */
    private fun getVPAFromVpaApiResponse(
        vpaApiResponse: VpaApiResponse
    ): VPA {
        // verified is always set to true, whatever the response says.
        return VPA(
            address = vpaApiResponse.address,
            status = vpaApiResponse.status,
            primary = vpaApiResponse.primary,
            verified = true
        )
    }

    /**
     *
     * Internal method to get a list of VPAs linked to the fund source (from the fund source api response model)
     */
    private fun getVPAListFromVpaApiResponseList(
        vpaApiResponseList: List<VpaApiResponse?>?,
        vpa: String?,
        vpaStatus: VPAStatus?,
        isPrimary: Boolean?
    ): List<VPA> {
        // Null entries are dropped. The extra vpa is appended only when both vpa and vpaStatus are
        // given and no entry already has that address.
        val response = mutableListOf<VPA>()
        vpaApiResponseList?.forEach {
            if (it != null) {
                response.add(getVPAFromVpaApiResponse(it))
            }
        }
        if (vpa != null && vpaStatus != null) {
            val isAlreadyLinked = response.any { it.address == vpa }
            if (!isAlreadyLinked) {
                val vpaModel = VPA(
                    address = vpa,
                    status = vpaStatus,
                    primary = isPrimary ?: false,
                    verified = true
                )
                response.add(vpaModel)
            }
        }
        return response
    }

    /**
     * Is linked method returns true if VPA from the "vpa" is linked with FundSource/Instrument whose list of linkedVPAs provided
     */
    fun isLinkedVPA(linkedVPAs: List<VPA?>, vpa: String): Boolean {
        // Matching is by exact address, and null entries never match.
        return if (linkedVPAs.isEmpty()) false else linkedVPAs.any { it?.address == vpa }
    }

    /**
     * Request body transformer generation
     */
    fun linkVPABodyTransformer(
        vpa: String,
        fundSourceId: String,
        primary: Boolean
    ): LinkVPARequestBody {
        // Each request links the VPA to exactly one fund source.
        return LinkVPARequestBody(
            vpa = vpa,
            fundsources = listOf(
                LinkVPAFundSourceRequestBody(
                    id = fundSourceId,
                    primary = primary
                )
            )
        )
    }
}
